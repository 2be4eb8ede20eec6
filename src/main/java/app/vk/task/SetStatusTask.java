package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

/**
 * Sets the status text of the user, or of a community when groupId is not 0; answers the new text.
 */
public class SetStatusTask extends ChainedTask<String> {

    private final String text;
    private final int groupId;

    public SetStatusTask(String text, int groupId) {
        this.text = text;
        this.groupId = groupId;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("text", text);
        if (groupId != 0) {
            parameters.put("group_id", groupId);
        }

        return MessageText.executeRequest(new VKRequest("status.set", parameters)) != null ? text : null;
    }
}
