package app.feed;

/** Adapters of the lists with sticky headers: the top and bottom insets of the list. */
public interface IndexListener {

    void onSelected(int offset);

    void onDismissed(int offset);
}
