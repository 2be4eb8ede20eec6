/*
 * Loads one page of bookmarked posts and repackages them as VKApiPostsExtended. Groups and
 * profiles are carried over from the reply as they came, and each bookmark contributes its post if
 * it has one. A reply that is not VKApiBookmarksExtended gives null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiBookmark;
import com.vk.sdk.api.model.VKApiBookmarksExtended;
import com.vk.sdk.api.model.VKApiPostsExtended;
import com.vk.sdk.api.model.VKPostArray;

import app.util.MessageText;

public class FetchPostBookmarksTask extends ChainedTask<VKApiPostsExtended> {

    private int offset;
    private int count;

    public FetchPostBookmarksTask(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKApiPostsExtended call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1,
                "item_type", "post"
        );
        VKRequest request = VKApi.fave().get(parameters);
        Object result = MessageText.executeRequest(request);
        if (result instanceof VKApiBookmarksExtended) {
            VKApiBookmarksExtended bookmarks = (VKApiBookmarksExtended) result;
            VKApiPostsExtended posts = new VKApiPostsExtended();
            // Groups and profiles are assigned by reference from the reply, not rebuilt.
            posts.groups = bookmarks.groups;
            posts.profiles = bookmarks.profiles;
            // With no items in the reply, posts.items is not assigned here and the posts object is
            // still returned.
            if (bookmarks.items != null) {
                posts.items = new VKPostArray();
                // count keeps the server's total, so it can exceed the number of posts added when
                // some bookmarks hold other kinds of items.
                posts.items.count = bookmarks.items.count;
                for (VKApiBookmark bookmark : (Iterable<VKApiBookmark>) bookmarks.items) {
                    if (bookmark.post != null) {
                        posts.items.add(bookmark.post);
                    }
                }
            }
            return posts;
        }
        return null;
    }
}
