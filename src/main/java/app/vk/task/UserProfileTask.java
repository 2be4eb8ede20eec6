/*
 * Loads a full user profile through an execute method. Throws ExceptionWithErrorCode rather than
 * returning null when the reply is missing or of another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.MessageText;

/**
 * Загрузка профиля пользователя
 */
public class UserProfileTask extends ChainedTask<VKApiUserFull> {

    // UID пользователя
    private int userId;

    /**
     *
     * @param userId UID пользователя
     */
    public UserProfileTask(int userId) {
        this.userId = userId;
    }

    @Override
    public VKApiUserFull call() throws ExceptionWithErrorCode {
        // The id is sent as given, while CommunityProfileTask takes an absolute value of its id.
        final VKParameters params = VKParameters.from(
                "user_id", userId);
        Object response = MessageText.executeRequest(VKApi.execute().getUserProfile(params));
        VKApiUserFull user = response instanceof VKApiUserFull ? (VKApiUserFull) response : null;
        // Null and wrong-typed replies are treated alike, so callers receive either a profile
        // object or an exception.
        if (user == null) {
            throw new ExceptionWithErrorCode();
        }
        return user;
    }
}
