/*
 * Receives the id and title of the list item that was tapped.
 */
package app.feed;

public interface TextSelectListener {

    void onTextSelected(int id, String text);
}
