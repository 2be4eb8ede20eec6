/*
 * Loads one page of the current user's blacklist from account.getBanned and returns only the
 * profiles part of the reply, discarding the ids. It returns null when the reply is null or of
 * another type.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiIdsWithProfiles;
import com.vk.sdk.api.model.VKUsersArray;

public class GetBannedTask extends ChainedTask<VKUsersArray> {

    private int offset;
    private int count;

    public GetBannedTask(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // offset and count come straight from the constructor, so paging is left to the caller.
        VKParameters params = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count);

        Object response = MessageText.executeRequest(VKApi.account().getBanned(params));
        if (response != null && response instanceof VKApiIdsWithProfiles) {
            VKApiIdsWithProfiles usersWithIds = (VKApiIdsWithProfiles) response;
            return usersWithIds.profiles;
        }

        return null;
    }
}
