/*
 * Removes a user or a community from the newsfeed ban list via newsfeed.deleteBan. It returns the
 * id, negated for a community, or null when no response comes back.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import java.util.ArrayList;

import app.util.MessageText;

public class DeleteNewsfeedBanTask extends ChainedTask<Integer> {

    private ArrayList<Integer> ids = new ArrayList<>(1);
    private boolean isUser;

    public DeleteNewsfeedBanTask(int id, boolean user) {
        ids.add(id);
        isUser = user;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from((isUser ? "user_ids" : "group_ids"), TextUtils.join(",", ids));
        Object obj = MessageText.executeRequest(VKApi.newsfeed().deleteBan(parameters));
        Integer result = null;
        if (obj != null) {
            // A community id of 20 comes back as -20, while a user id is returned unchanged.
            result = (isUser ? ids.get(0) : -ids.get(0));
        }

        return result;
    }
}
