/*
 * Fetches the account's profile info, requesting the shared online field list. It returns the
 * reply only when it is a VKApiUserFull, otherwise null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.MessageText;

public class FetchProfileTask extends ChainedTask<VKApiUserFull> {

    @Override
    public VKApiUserFull call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("fields", MessageText.getOnlineFields());
        VKRequest request = VKApi.account().getProfileInfo(parameters);
        Object result = MessageText.executeRequest(request);
        if (result instanceof VKApiUserFull) {
            return (VKApiUserFull) result;
        }
        return null;
    }
}
