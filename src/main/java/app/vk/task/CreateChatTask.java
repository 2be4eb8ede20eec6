/*
 * Creates a multi-user chat via messages.createChat from a title and a set of user ids, and
 * returns the new chat id after passing it through MessageText.toChatPeerId. Null comes back when
 * the result is not a JSON object or has no integer response; that parse failure is logged.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class CreateChatTask extends ChainedTask<Integer> {
    private String title;
    private TreeSet<Integer> userIds;

    public CreateChatTask(String title, TreeSet<Integer> userIds) {
        super();
        this.title = title;
        this.userIds = userIds;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // TreeSet iteration is ascending, so the ids join in sorted order; for example {7, 3}
        // becomes "3,7".
        VKRequest request = VKApi.messages().createChat(VKParameters.from(
                "title", title,
                "user_ids", TextUtils.join(",", userIds)
        ));

        Object obj = MessageText.executeRequest(request);
        if (obj != null && obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            try {
                int peerId = MessageText.toChatPeerId(object.getInt("response"), true);
                return peerId;
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }
}
