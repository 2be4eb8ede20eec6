/*
 * Creates a poll via polls.create and parses the JSON response object into a VKApiPoll. The answer
 * count is checked in the constructor, so a bad list fails before any request is built. Question,
 * owner and the anonymous and multiple-choice flags are sent only when set. A missing or malformed
 * response yields null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPoll;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.MessageText;

public class CreatePollTask extends ChainedTask<VKApiPoll> {
    private String question;
    private List<String> answers;
    private boolean anonymous;
    private boolean multiple;
    private int ownerId;

    public CreatePollTask(String question, List<String> answers, int ownerId, boolean anonymous, boolean multiple) {
        super();

        // Accepts 1 to 10 answers; an empty list or 11 answers throws IllegalArgumentException at
        // construction.
        if (answers.size() == 0 || answers.size() > 10) {
            throw new IllegalArgumentException("Illegal number of answers. Should be at least 1 answer and no more than 10");
        }

        this.question = question;
        this.answers = answers;
        this.anonymous = anonymous;
        this.multiple = multiple;
        this.ownerId = ownerId;
    }

    @Override
    public VKApiPoll call() throws ExceptionWithErrorCode {
        // The answers are always sent, wrapped in a JSONArray built from the list in its order.
        VKParameters vkParameters = VKParameters.from(
                "add_answers", new JSONArray(answers)
        );

        if (!TextUtils.isEmpty(question)) {
            vkParameters.put("question", question);
        }
        // Zero omits owner_id.
        if (ownerId != 0) {
            vkParameters.put("owner_id", ownerId);
        }
        // Both flags are sent as 1 only when true; false leaves them out rather than sending 0.
        if (anonymous) {
            vkParameters.put("is_anonymous", 1);
        }
        if (multiple) {
            vkParameters.put("is_multiple", 1);
        }

        Object obj = MessageText.executeRequest(VKApi.polls().create(vkParameters));
        if (obj != null && obj instanceof JSONObject) {
            VKApiPoll poll = new VKApiPoll();
            try {
                // getJSONObject throws when response is absent or not an object; that path prints
                // the stack trace and returns null.
                poll.parse(((JSONObject) obj).getJSONObject("response"));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return poll;
        }

        return null;
    }
}
