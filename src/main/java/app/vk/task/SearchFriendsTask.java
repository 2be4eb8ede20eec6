/*
 * Searches the current user's friends by text, optionally filtered by sex, through a stored
 * execute procedure. It returns one page of results sized by setPaging, which defaults to the
 * first 10.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiFriendsSearch;

public class SearchFriendsTask extends ChainedTask<VKApiFriendsSearch> {

    private String query;
    private int sex;
    private int offset = 0;
    private int count = 10;

    public SearchFriendsTask(String query, int sex) {
        this.query = query;
        this.sex = sex;
    }

    @Override
    public VKApiFriendsSearch call() throws ExceptionWithErrorCode {

        VKParameters params = VKParameters.from(
                "offset", offset,
                "count", count,
                "q", query);

        // A sex of 0 or below sends no filter, and positive values are passed unchanged.
        if (sex > 0) {
            params.put("sex", sex);
        }

        Object response = MessageText.executeRequest(VKApi.execute().searchFriendsSex(params));
        if (response != null && response instanceof VKApiFriendsSearch) {
            VKApiFriendsSearch serachResult = (VKApiFriendsSearch) response;

            // For example, with count 10 the second call uses offset 10 and returns profiles as
            // null, so callers must keep the profiles from the first page.
            if (offset > 0) {
                // profiles are only kept for the first page
                serachResult.profiles = null;
            }

            return serachResult;
        }

        return null;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
