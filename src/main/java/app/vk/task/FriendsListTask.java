/*
 * Fetches a friend list in pages of 5000 with friends.get and joins every page into one
 * VKUsersArray. With a null userId it loads the current user's friends, saves each page through
 * FriendsManager and marks friends as requested in GeneralPrefs. With a userId it only returns
 * that user's friends.
 */
package app.vk.task;

import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKUsersArray;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class FriendsListTask extends ChainedTask<VKUsersArray> {

    private String userId;
    /**
     * Results use the server's hints order, and no code shown here changes this field.
     */
    private String order = "hints";

    public FriendsListTask(String userId) {
        this.userId = userId;
    }

    private boolean hasMorePages(Object response, int offset) {
        if (response != null && response instanceof VKUsersArray) {
            VKUsersArray usersResponse = (VKUsersArray) response;
            if (userId == null) {
                // The last argument is true only for the first page, at offset 0, and false for
                // every later page.
                FriendsManager.saveFriends(usersResponse, offset, offset == 0);
            }

            return (usersResponse.size() >= offset + 5000);
        }

        return false;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // bdate is appended to the shared online field list for this request only.
        VKParameters params = VKParameters.from(
                "order", order,
                "fields", MessageText.getOnlineFields() + ",bdate",
                "count", 5000);

        if (userId != null) {
            params.put("user_id", userId);
        }
        Object response = MessageText.executeRequest(VKApi.friends().get(params));

        VKUsersArray friends = new VKUsersArray();
        if (response != null && response instanceof VKUsersArray) {
            VKUsersArray users = (VKUsersArray) response;
            friends.addAll(users);
        }

        int offset = 0;
        // hasMorePages also saves each page, so it must see every response, including the first
        // one fetched above the loop.
        while (hasMorePages(response, offset)) {
            // Each pass advances by one page, giving offsets 0, 5000, 10000 and so on, and reuses
            // the same params with only offset replaced.
            offset += 5000;
            params.put("offset", offset);
            response = MessageText.executeRequest(VKApi.friends().get(params));

            if (response != null && response instanceof VKUsersArray) {
                VKUsersArray users = (VKUsersArray) response;
                friends.addAll(users);
            }
        }

        if (userId == null) {
            GeneralPrefs.setFriendsRequested(true);
        }

        return friends;
    }

}
