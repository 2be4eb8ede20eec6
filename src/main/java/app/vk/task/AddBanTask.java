/*
 * Asks the server to ban one user or group from the news feed. When the reply is a JSONObject it
 * returns the banned id, and for any other reply it returns null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.MessageText;

public class AddBanTask extends ChainedTask<Integer> {

    /**
     * Always holds exactly the one id given to the constructor, so joining it with commas gives
     * just that id: 42 becomes "42".
     */
    private ArrayList<Integer> userIds = new ArrayList<>(1);
    private boolean user;

    public AddBanTask(int userId, boolean user) {
        userIds.add(userId);
        this.user = user;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params;
        // The user flag decides whether the id is sent as user_ids or as group_ids.
        if (user) {
            params = VKParameters.from("user_ids", TextUtils.join(",", userIds));
        } else {
            params = VKParameters.from("group_ids", TextUtils.join(",", userIds));
        }
        VKRequest request = VKApi.newsfeed().addBan(params);
        Object result = MessageText.executeRequest(request);
        // For id 42 this returns 42 when banning a user and -42 when banning a group.
        if (result != null && result instanceof JSONObject) {
            // groups are reported with a negative id
            return user ? userIds.get(0) : -userIds.get(0);
        }

        return null;
    }
}
