/*
 * Edits a comment on a video. CommentTask handles the constructor arguments, and this class
 * supplies only the video.editComment request.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

public class EditVideoCommentTask extends CommentTask {

    public EditVideoCommentTask(int c, int id, String m, ArrayList<String> uri) {
        super(c, id, m, uri);
    }

    @Override
    protected VKRequest createRequest(VKParameters vkParameters) {
        return VKApi.video().editComment(vkParameters);
    }
}
