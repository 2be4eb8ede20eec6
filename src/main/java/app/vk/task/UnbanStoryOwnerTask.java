/*
 * Removes an owner from the stories ban list via stories.unbanOwner. It returns the owner id
 * without looking at the response, so only an exception from executeRequest stops it.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class UnbanStoryOwnerTask extends ChainedTask<Integer> {

    private int ownerId;

    public UnbanStoryOwnerTask(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owners_ids", ownerId);

        MessageText.executeRequest(VKApi.stories().unbanOwner(parameters));

        return ownerId;
    }
}
