/*
 * Callbacks for a tap on a story author or on a stories entry.
 */
package app.feed;

import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;

public interface StoryActionListener {

    void onAuthorClick(AuthorHolder author);

    void onStoriesClick(VKStoriesWithAuthor entry);
}
