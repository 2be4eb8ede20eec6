/*
 * Lists users banned from stories via stories.getBanned with extended profiles. Only the profiles
 * list from the id-and-profiles response is returned, or null for any other result.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiIdsWithProfiles;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.MessageText;

public class StoriesBannedTask extends ChainedTask<VKUsersArray> {
    private int count;
    private int offset;

    public StoriesBannedTask(int offset, int count) {
        super();
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        VKParameters vkParameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1
        );

        Object r = MessageText.executeRequest(VKApi.stories().getBanned(vkParameters));
        // The instanceof test is false for null, so a null result also reaches the final return
        // null.
        if (r instanceof VKApiIdsWithProfiles) {
            return ((VKApiIdsWithProfiles) r).profiles;
        }

        return null;
    }
}
