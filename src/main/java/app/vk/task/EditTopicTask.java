/*
 * Renames a board topic, sending the topic id, group id and new title in one request.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

public class EditTopicTask extends ChainedTask<Void> {

    private int topicId;
    private int groupId;
    private String title;

    public EditTopicTask(int topicId, int groupId, String title) {
        this.topicId = topicId;
        this.groupId = groupId;
        this.title = title;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("topic_id", topicId, "group_id", groupId, "title", title);
        VKRequest request = VKApi.board().editTopic(params);
        // The reply is discarded, so callers get null whether or not the server accepted the
        // change. An ExceptionWithErrorCode thrown by executeRequest still propagates.
        MessageText.executeRequest(request);
        return null;
    }
}
