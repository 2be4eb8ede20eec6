/*
 * Creates a discussion topic on a community board. It reuses WallPostTask for the text and
 * attachment uris, and supplies the title, the group and the addTopic request itself. The result
 * is the integer the server returns under "response", or null.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBoardTopicTask extends WallPostTask<Integer> {

    private String title;

    /**
     * groupId is stored in the inherited ownerId, which buildParameters later negates.
     */
    public AddBoardTopicTask(int groupId, String title, String text, List<String> uri) {
        super(text, uri);
        this.ownerId = groupId;
        this.title = title;
    }

    @Override
    protected boolean shouldSetOffline() {
        return false;
    }

    @Override
    protected String ownerParamName() {
        return null;
    }

    @Override
    protected String messageParamName() {
        return "text";
    }

    @Override
    protected String offsetParamName() {
        return null;
    }

    @Override
    protected VKParameters buildParameters() {
        VKParameters parameters = VKParameters.from("title", title);
        // The group id is sent negated, so an ownerId of -15 goes out as group_id 15.
        parameters.put("group_id", -ownerId);

        return parameters;
    }

    @Override
    protected VKRequest createRequest(VKParameters parameters) {
        return VKApi.board().addTopic(parameters);
    }

    @Override
    protected Integer toResult(Object obj) {
        // Stays null unless obj is a JSONObject holding an integer under "response". A
        // JSONException also leaves it null.
        Integer result = null;
        if (obj != null && obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            try {
                result = jsonObject.getInt("response");
            }
            catch (JSONException e) {
            }
        }

        return result;
    }
}
