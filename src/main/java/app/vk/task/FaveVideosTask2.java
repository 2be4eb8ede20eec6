/*
 * Reads one page of the user's bookmarked videos from fave.get with extended data and unwraps them
 * into a VKVideoArray. It returns null when the response has another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiBookmark;
import com.vk.sdk.api.model.VKApiBookmarksExtended;
import com.vk.sdk.api.model.VKVideoArray;

import app.util.MessageText;

public class FaveVideosTask2 extends ChainedTask<VKVideoArray> {

    private int offset;
    private int count;

    public FaveVideosTask2(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKVideoArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1,
                "item_type", "video");

        Object obj = MessageText.executeRequest(VKApi.fave().get(parameters));
        VKVideoArray result = null;
        if (obj instanceof VKApiBookmarksExtended) {
            VKApiBookmarksExtended response = (VKApiBookmarksExtended) obj;
            result = new VKVideoArray();
            // A response without items still gives an empty, non-null array.
            if (response.items != null) {
                // count is copied from response.items.count, so it can differ from the array's
                // size when some bookmarks carry no video.
                result.count = response.items.count;
                for (VKApiBookmark bookmark : response.items) {
                    if (bookmark.video != null) {
                        result.add(bookmark.video);
                    }
                }
            }
        }

        return result;
    }
}
