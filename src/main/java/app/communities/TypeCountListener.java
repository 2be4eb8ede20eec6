package app.communities;

/** A screen told how many groups or events its communities list loaded. */
public interface TypeCountListener {

    void onGroupsCountChanged(int count);

    void onEventsCountChanged(int count);
}
