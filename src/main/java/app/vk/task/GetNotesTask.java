/*
 * Fetches one page of notes for userId using the given offset and count. Returns the VKNoteArray,
 * or null when the response is missing or of another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKNoteArray;

import app.util.MessageText;

public class GetNotesTask extends ChainedTask<VKNoteArray> {
    private int userId;
    private int offset;
    private int count;

    public GetNotesTask(int userId, int offset, int count) {
        this.userId = userId;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKNoteArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("user_id", userId);
        parameters.put("offset", offset);
        parameters.put("count", count);
        // sort is always sent as 0; callers cannot change it.
        parameters.put("sort", 0);

        Object response = MessageText.executeRequest(VKApi.notes().get(parameters));
        if (response != null && response instanceof VKNoteArray) {
            return (VKNoteArray) response;
        }

        return null;
    }

}
