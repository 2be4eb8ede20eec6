/*
 * Deletes one or more messages with messages.delete and returns the ids the server confirmed. The
 * response is read either as a map from id to 1 or 0, or as a single success flag.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.util.VKStringJoiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.MessageText;

public class DeleteMessagesTask extends ChainedTask<List<Integer>> {

    private final List<Integer> ids;
    /**
     * Only the single-id constructor sets this. The list constructor leaves it false, so
     * delete_for_all is never sent for a list.
     */
    private boolean deleteForAll;

    public DeleteMessagesTask(int messageId, boolean deleteForAll) {
        this.ids = Collections.singletonList(messageId);
        this.deleteForAll = deleteForAll;
    }

    public DeleteMessagesTask(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public List<Integer> call() throws ExceptionWithErrorCode {
        // Ids go out comma-joined, so [5, 7] becomes "5,7".
        VKParameters parameters = VKParameters.from("message_ids", VKStringJoiner.join(ids, ","));
        if (deleteForAll) {
            parameters.put("delete_for_all", 1);
        }
        Object obj = MessageText.executeRequest(VKApi.messages().delete(parameters));
        List<Integer> result = new ArrayList<>();

        if (obj != null) {
            // Parsing failures are swallowed, and ids added before the failure stay in the result.
            // A null response gives an empty list.
            try {
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    JSONObject responseObject = jsonObject.optJSONObject("response");
                    if (responseObject != null) {
                        // Each key is a message id as text, so {"5":1,"7":0} adds only 5.
                        JSONArray keys = responseObject.names();
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            int value = responseObject.getInt(key);
                            if (value == 1) {
                                result.add(Integer.parseInt(key));
                            }
                        }
                    }
                    else {
                        // optInt gives 0 when response is missing or not numeric, which leaves the
                        // list empty.
                        int success = jsonObject.optInt("response");
                        if (success == 1) {
                            // plain success flag: report the first id
                            result.add(ids.get(0));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
