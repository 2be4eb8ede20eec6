/*
 * Marks the current user as online through account.setOnline, with no parameters, and discards the
 * reply.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;

public class SetOnlineTask extends ChainedTask<Void> {

    @Override
    public Void call() throws ExceptionWithErrorCode {
        MessageText.executeRequest(
                VKApi.account().setOnline());
        return null;
    }
}
