/*
 * Loads one page of bookmarked products from the fave get method, with item_type "product", and
 * unpacks them into a VKMarketArray. A reply that is not VKApiBookmarksExtended, including null,
 * gives null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiBookmark;
import com.vk.sdk.api.model.VKApiBookmarksExtended;
import com.vk.sdk.api.model.VKMarketArray;

import app.util.MessageText;

public class FetchProductBookmarksTask extends ChainedTask<VKMarketArray> {

    private int offset;
    private int count;

    public FetchProductBookmarksTask(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKMarketArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1,
                "item_type", "product"
        );
        VKRequest request = VKApi.fave().get(parameters);
        Object result = MessageText.executeRequest(request);
        if (result instanceof VKApiBookmarksExtended) {
            VKApiBookmarksExtended bookmarks = (VKApiBookmarksExtended) result;
            VKMarketArray marketArray = new VKMarketArray();
            // With no items an empty array is returned, not null.
            if (bookmarks.items != null) {
                // count is the server's total, not the number of products added, so the two can
                // differ when a bookmark has no market entry.
                marketArray.count = bookmarks.items.count;
                for (VKApiBookmark bookmark : (Iterable<VKApiBookmark>) bookmarks.items) {
                    if (bookmark.market != null) {
                        marketArray.add(bookmark.market);
                    }
                }
            }
            return marketArray;
        }
        return null;
    }
}
