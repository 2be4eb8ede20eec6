/*
 * Fetches discussion-board topics of a community, either as one page chosen by offset and count or
 * as a single topic chosen by id, and returns them as a topic array or null.
 */
package app.vk.task;

import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKTopicArray;

public class BoardTopics extends ChainedTask<VKTopicArray> {
    private int topicId;
    private int offset;
    private int count;

    public BoardTopics(int groupId, int offset, int count) {
        this.groupId = groupId;
        this.offset = offset;
        this.count = count;
    }

    private int groupId;

    public BoardTopics(int groupId, int topicId) {
        this.groupId = groupId;
        this.topicId = topicId;
    }

    @Override
    public VKTopicArray call() throws ExceptionWithErrorCode {
        // Math.abs lets callers pass the community id in its negative owner form, so -42 and 42
        // both send 42.
        VKParameters params = VKParameters.from("group_id", Math.abs(groupId));
        // A nonzero topic id, set only by the two-argument constructor, switches to single-topic
        // lookup and leaves offset and count out of the request.
        if(topicId != 0) {
            params.put("topic_ids", topicId);
        } else {
            params.put("offset", offset);
            params.put("count", count);
        }
        // Ordering, extended data and a 90-character preview are requested in both modes.
        params.put("order", 1);
        params.put("extended", 1);
        params.put("preview", 2);
        params.put("preview_length", 90);

        Object response = MessageText.executeRequest(VKApi.board().getTopics(params));
        return response != null && response instanceof VKTopicArray ? (VKTopicArray) response : null;
    }
}
