/*
 * Loads a community's settings through the groups API, sending the group id as a string, and
 * returns the result only when it is a settings object.
 */
package app.vk.task;

import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunitySettings;

public class GroupSettings extends ChainedTask<VKApiCommunitySettings> {
    private int groupId;
    private int settingsFlag;

    public GroupSettings(int groupId, int settingsFlag) {
        this.groupId = groupId;
        this.settingsFlag = settingsFlag;
    }

    @Override
    public VKApiCommunitySettings call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("group_id", String.valueOf(groupId));

        Object settings = MessageText.executeRequest(VKApi.groups().getSettings(params));
        // Any other result, including null, comes back as null rather than an exception, so
        // callers have to check for it.
        return settings != null && settings instanceof VKApiCommunitySettings ? (VKApiCommunitySettings) settings : null;
    }
}
