/*
 * Loads one page of bookmarked links from the fave get method and unpacks them into a VKLinkArray.
 * The request asks for extended data with item_type "link". The reply must be a
 * VKApiBookmarksExtended; any other reply, including null, gives null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiBookmark;
import com.vk.sdk.api.model.VKApiBookmarksExtended;
import com.vk.sdk.api.model.VKLinkArray;

import app.util.MessageText;

public class FetchLinkBookmarksTask extends ChainedTask<VKLinkArray> {

    private int offset;
    private int count;

    public FetchLinkBookmarksTask(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKLinkArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1,
                "item_type", "link"
        );
        VKRequest request = VKApi.fave().get(parameters);
        Object result = MessageText.executeRequest(request);
        if (result instanceof VKApiBookmarksExtended) {
            VKApiBookmarksExtended bookmarks = (VKApiBookmarksExtended) result;
            VKLinkArray linkArray = new VKLinkArray();
            // When items is null, an empty array is still returned rather than null.
            if (bookmarks.items != null) {
                // count takes the total the server reported, not the number of links added below.
                // It can therefore exceed the array's size when some bookmark has no link.
                linkArray.count = bookmarks.items.count;
                for (VKApiBookmark bookmark : (Iterable<VKApiBookmark>) bookmarks.items) {
                    if (bookmark.link != null) {
                        linkArray.add(bookmark.link);
                    }
                }
            }
            return linkArray;
        }
        return null;
    }
}
