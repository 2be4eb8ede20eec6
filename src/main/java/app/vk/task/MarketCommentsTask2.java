/*
 * Loads a page of comments on a market item, together with their likes, through an execute method.
 * The comment order comes from GeneralPrefs.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiMarketCommentsWithLikes;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public final class MarketCommentsTask2 extends ChainedTask<VKApiMarketCommentsWithLikes> {

    private final int ownerId;
    private final int itemId;
    private int offset;
    /**
     * Starts at 10, with offset at 0, until setPaging changes them.
     */
    private int count;

    public MarketCommentsTask2(int ownerId, int itemId) {
        this.ownerId = ownerId;
        this.itemId = itemId;
        count = 10;
    }

    @Override
    public VKApiMarketCommentsWithLikes call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("type", "market",
                "owner_id", ownerId,
                "item_id", itemId,
                "offset", offset,
                "count", count,
                "sort", GeneralPrefs.getCommentsSort());
        // A response of any other type, or no response, gives null.
        Object obj = MessageText.executeRequest(VKApi.execute().getCommentsWithLikesMarket(parameters));

        VKApiMarketCommentsWithLikes result = null;
        if (obj instanceof VKApiMarketCommentsWithLikes) {
            result = (VKApiMarketCommentsWithLikes) obj;
        }

        return result;
    }

    /**
     * Must be called before call() for the new offset and count to take effect, because call reads
     * them when it builds the parameters.
     */
    public final void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
