/*
 * Edits an existing poll through a stored execute procedure and returns the resulting poll object.
 * Only the parts that were supplied are sent: a new question, answers to add, answers to rename
 * and answer ids to delete. Each part is optional and independent of the others.
 */
package app.vk.task;

import android.text.TextUtils;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPoll;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPollTask extends ChainedTask<VKApiPoll> {

    private int pollId;
    private int ownerId;
    private String question;
    private Collection<String> addAnswers;
    private Map<String, String> editAnswers;
    private Collection<Integer> deleteAnswers;

    public EditPollTask(int pollId, int ownerId, String question, Collection<String> addAnswers,
                        Map<String, String> editAnswers, Collection<Integer> deleteAnswers) {
        this.pollId = pollId;
        this.question = question;
        this.addAnswers = addAnswers;
        this.editAnswers = editAnswers;
        this.deleteAnswers = deleteAnswers;
        this.ownerId = ownerId;
    }

    @Override
    public VKApiPoll call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("poll_id", pollId, "owner_id", ownerId);
        // A null or empty question omits the parameter, so the question is left as it is on the
        // server.
        if (!TextUtils.isEmpty(question)) {
            params.put("question", question);
        }
        if (addAnswers != null) {
            // The new answer texts go out as a JSON array; for example, the texts Yes and No
            // become ["Yes","No"].
            params.put("add_answers", new JSONArray(addAnswers));
        }
        if (editAnswers != null) {
            // Renamed answers go out as a JSON object that maps each key of editAnswers to its new
            // text.
            params.put("edit_answers", new JSONObject(editAnswers));
        }
        if (deleteAnswers != null) {
            params.put("delete_answers", new JSONArray(deleteAnswers));
        }

        // A non-null reply of any other type makes this cast throw ClassCastException, while a
        // null reply is returned as null.
        return (VKApiPoll) MessageText.executeRequest(VKApi.execute().editPoll(params));
    }
}
