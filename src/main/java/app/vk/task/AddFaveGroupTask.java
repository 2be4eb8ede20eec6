/*
 * Adds a community to the user's bookmarks via fave.addGroup. It reports back the group id when
 * the request returns any non-null response, and null otherwise.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class AddFaveGroupTask extends ChainedTask<Integer> {

    private int groupId;

    public AddFaveGroupTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("group_id", groupId);

        Integer result = null;
        Object obj = MessageText.executeRequest(VKApi.fave().addGroup(parameters));
        if (obj != null) {
            result = groupId;
        }
        return result;
    }
}
