/*
 * Runs the removeWall execute request and returns its answer, or null when the answer has another
 * type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiClearWallResponse;

import app.util.MessageText;

/**
 * Removes a batch of posts from the user's wall; the answer tells how many remain.
 */
public class ClearWallTask extends ChainedTask<VKApiClearWallResponse> {

    @Override
    public VKApiClearWallResponse call() throws ExceptionWithErrorCode {
        VKParameters parameters = new VKParameters();
        // When label is set, label and details go along as captcha_sid and captcha_key, so a retry
        // can carry the captcha answer.
        if (label != null) {
            parameters.put("captcha_sid", label);
            parameters.put("captcha_key", details);
        }

        Object result = MessageText.executeRequest(VKApi.execute().removeWall(parameters));
        return result instanceof VKApiClearWallResponse ? (VKApiClearWallResponse) result : null;
    }
}
