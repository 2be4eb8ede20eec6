/*
 * Marks or unmarks a batch of messages as important and returns the ids the server confirmed. The
 * result is never null, only possibly empty.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.util.VKStringJoiner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.MessageText;

public class MarkImportantTask extends ChainedTask<List<Integer>> {

    private boolean important;
    private final List<Integer> messageIds;

    public MarkImportantTask(List<Integer> messageIds, boolean important) {
        this.messageIds = messageIds;
        this.important = important;
    }

    @Override
    public List<Integer> call() throws ExceptionWithErrorCode {
        // Ids go out comma-joined, so [7, 9] becomes "7,9".
        String ids = VKStringJoiner.join(messageIds, ",");
        VKParameters params = VKParameters.from("message_ids", ids);
        params.put("important", important ? 1 : 0);
        Object result = MessageText.executeRequest(VKApi.messages().markAsImportant(params));
        List<Integer> out = new ArrayList<>();
        if (result != null) {
            try {
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    // The reply can take two shapes. An array of confirmed ids is copied in order,
                    // so [7] gives [7]. A plain 1 counts as success for the first requested id
                    // only, so a request for [7, 9] answered with 1 gives [7].
                    JSONArray array = object.optJSONArray("response");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            out.add(array.getInt(i));
                        }
                    } else if (object.optInt("response") == 1) {
                        out.add(messageIds.get(0));
                    }
                }
            } catch (Exception e) {
                return out;
            }
        }

        return out;
    }
}
