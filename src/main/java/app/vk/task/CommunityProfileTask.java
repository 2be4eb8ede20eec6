/*
 * Loads the full profile of one community through an execute method. It throws rather than
 * returning null, so callers get either a community object or an exception.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;

import app.util.MessageText;

/**
 * Загрузка профиля сообщества
 */
public class CommunityProfileTask extends ChainedTask<VKApiCommunityFull> {

    // ИД сообщества
    private int groupId;

    /**
     *
     * @param groupId ИД сообщества
     */
    public CommunityProfileTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public VKApiCommunityFull call() throws ExceptionWithErrorCode {
        // Math.abs accepts the id in either sign, e.g. -42 and 42 both send group_id 42.
        final VKParameters params = VKParameters.from(
                "group_id", Math.abs(groupId));
        Object response = MessageText.executeRequest(VKApi.execute().getCommunityProfile(params));
        VKApiCommunityFull community = response instanceof VKApiCommunityFull ? (VKApiCommunityFull) response : null;
        // A null reply and a reply of any other type are treated alike. Both throw
        // ExceptionWithErrorCode built with its no-argument constructor.
        if (community == null) {
            throw new ExceptionWithErrorCode();
        }
        return community;
    }
}
