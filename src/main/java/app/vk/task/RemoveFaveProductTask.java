/*
 * Removes a product from the user's favourites through the fave API. Returns the item id when any
 * non-null reply arrives, otherwise null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

public class RemoveFaveProductTask extends ChainedTask<Integer> {

    private int ownerId;
    private int itemId;

    public RemoveFaveProductTask(int ownerId, int itemId) {
        this.ownerId = ownerId;
        this.itemId = itemId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // Stays null unless executeRequest returns an object. The reply's content is never
        // inspected, so any non-null reply counts as success.
        Integer ret = null;

        VKParameters parameters = VKParameters.from(
                "owner_id", ownerId,
                "id", itemId);
        VKRequest request = VKApi.fave().removeProduct(parameters);
        Object obj = MessageText.executeRequest(request);

        if (obj != null) {
            ret = itemId;
        }

        return ret;
    }
}
