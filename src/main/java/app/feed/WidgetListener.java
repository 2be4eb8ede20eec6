package app.feed;

/** The widget card at the top of the news feed: open its dialog or close it. */
public interface WidgetListener {

    void onWidgetClose(int type);

    void onWidgetClick(int type);
}
