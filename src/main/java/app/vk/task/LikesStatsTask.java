/*
 * Runs the execute getLikes request with no parameters and returns its reply cast to
 * VKApiLikesStatsResponse.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiLikesStatsResponse;

import app.util.MessageText;

public final class LikesStatsTask extends ChainedTask<VKApiLikesStatsResponse> {

    @Override
    public VKApiLikesStatsResponse call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        VKRequest request = VKApi.execute().getLikes(params);
        // A null reply passes through as null, while a reply of any other type throws
        // ClassCastException.
        return (VKApiLikesStatsResponse) MessageText.executeRequest(request);
    }
}
