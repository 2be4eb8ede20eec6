/*
 * Fetches one page of video albums for ownerId, with extended data. Returns the VKVideoAlbumArray,
 * or null when the response is missing or of another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKVideoAlbumArray;

import app.util.MessageText;

public class GetVideoAlbumsTask extends ChainedTask<VKVideoAlbumArray> {
    private int ownerId;
    private boolean needSystem;
    private int offset;
    private int count;

    public GetVideoAlbumsTask(int ownerId, boolean needSystem, int offset, int count) {
        this.ownerId = ownerId;
        this.needSystem = needSystem;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKVideoAlbumArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId);
        parameters.put("offset", offset);
        parameters.put("count", count);
        // extended is always sent as 1. need_system is added only when needSystem is true;
        // otherwise it is left out rather than sent as 0.
        parameters.put("extended", 1);
        if (needSystem) {
            parameters.put("need_system", 1);
        }

        Object response = MessageText.executeRequest(VKApi.video().getAlbums(parameters));
        if (response != null && response instanceof VKVideoAlbumArray) {
            return (VKVideoAlbumArray) response;
        }

        return null;
    }

}
