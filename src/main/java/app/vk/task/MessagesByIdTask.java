/*
 * Loads specific messages by id together with the profiles of their participants. Returns a
 * VKApiDialogsWithProfiles, or null when the reply has another type.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiDialogsWithProfiles;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;

import app.util.MessageText;

public class MessagesByIdTask extends ChainedTask<VKApiDialogsWithProfiles> {

    private ArrayList<Integer> messageIds;

    public MessagesByIdTask(ArrayList<Integer> messageIds) {
        this.messageIds = messageIds;
    }

    @Override
    public VKApiDialogsWithProfiles call() throws ExceptionWithErrorCode {
        VKApiDialogsWithProfiles ret = null;

        // TextUtils.join turns [10, 11, 12] into "10,11,12". extended=1 with the default fields
        // asks for profile data alongside the messages.
        VKParameters params = VKParameters.from(
                "message_ids", TextUtils.join(",", messageIds),
                "extended", 1,
                "fields", VKApiUser.FIELDS_DEFAULT);

        VKRequest request = VKApi.messages().getById(params);
        Object response = MessageText.executeRequest(request);

        if (response != null && response instanceof VKApiDialogsWithProfiles) {
            ret = (VKApiDialogsWithProfiles) response;
        }

        return ret;
    }
}
