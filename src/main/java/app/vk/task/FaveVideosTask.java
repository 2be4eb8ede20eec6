/*
 * Loads bookmarked videos through fave.getVideos with extended data and the profile fields from
 * MessageText.getOnlineFields. It returns the array as parsed, or null for any other result.
 * Offset and count page through the bookmarks as given.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKVideoArray;

import app.util.MessageText;

public class FaveVideosTask extends ChainedTask<VKVideoArray> {
    private int count;
    private int offset;

    public FaveVideosTask(int offset, int count) {
        super();
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKVideoArray call() throws ExceptionWithErrorCode {
        VKParameters vkParameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1
        );

        Object r = MessageText.executeRequest(VKApi.fave().getVideos(vkParameters));
        if (r == null || !(r instanceof VKVideoArray)) {
            return null;
        }

        VKVideoArray videos = (VKVideoArray) r;
        return videos;
    }
}
