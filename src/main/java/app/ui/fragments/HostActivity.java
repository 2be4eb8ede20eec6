package app.ui.fragments;

/** A screen with incoming and outgoing friend request pages, told the count of each page loaded. */
public interface HostActivity {

    void onPageChanging(int incomingCount);

    void onPageReselected(int outgoingCount);
}
