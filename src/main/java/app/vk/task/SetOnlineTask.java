package app.vk.task;

import app.util.ResponseUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;

public class SetOnlineTask extends ChainedTask<Void> {

    @Override
    public Void call() throws ExceptionWithErrorCode {
        ResponseUtils.executeRequest(
                VKApi.account().setOnline());
        return null;
    }
}
