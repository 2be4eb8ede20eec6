/*
 * Loads one page of comments from a community discussion topic, with commenter profiles, sorted by
 * the user's comment-sort preference. Returns the extended result, or null when the reply has
 * another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiTopicCommentsExtended;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class TopicCommentsTask extends ChainedTask<VKApiTopicCommentsExtended> {

    private int groupId;
    private int topicId;
    /**
     * The defaults fetch the first 10 comments. setPaging must run before call() to change them.
     */
    private int offset = 0;
    private int count = 10;

    public TopicCommentsTask(int groupId, int topicId) {
        // Stored as an absolute value, so -7 and 7 both address group 7.
        this.groupId = Math.abs(groupId);
        this.topicId = topicId;
    }

    @Override
    public VKApiTopicCommentsExtended call() throws ExceptionWithErrorCode {
        VKApiTopicCommentsExtended ret = null;
        // The sort preference is read each time call() runs, so changing it between calls affects
        // later pages.
        VKParameters params = VKParameters.from(
                "group_id", groupId,
                "topic_id", topicId,
                "offset", offset,
                "count", count,
                "sort", GeneralPrefs.getCommentsSort());

        VKRequest request = VKApi.execute().getTopicCommentsWithProfile(params);

        Object response = MessageText.executeRequest(request);
        // instanceof already excludes null, so any other reply type returns null.
        if (response != null && response instanceof VKApiTopicCommentsExtended) {
            ret = (VKApiTopicCommentsExtended) response;
        }

        return ret;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
