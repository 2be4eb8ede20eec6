/*
 * Searches users with optional filters and paging and returns the matching users array, or null
 * when the response has another type.
 */
package app.vk.task;

import android.text.TextUtils;

import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;

public class UserSearch extends ChainedTask<VKUsersArray> {
    private String query;
    private int groupId;
    private boolean hasPhoto;
    private boolean onlineOnly;
    private int ageTo;
    private int ageFrom;
    private int status;
    private int countryId;
    private int cityId;
    private int sex;
    /**
     * Default paging returns the first 10 results; setPaging has to be called before call to
     * request another window.
     */
    private int offset = 0;
    private int count = 10;

    /**
     * Takes ageTo before ageFrom, so callers must pass the upper bound first.
     */
    public UserSearch(String query, int groupId, boolean hasPhoto, boolean onlineOnly,
                      int ageTo, int ageFrom, int status, int countryId,
                      int cityId, int sex) {
        this.query = query;
        this.hasPhoto = hasPhoto;
        this.onlineOnly = onlineOnly;
        this.ageTo = ageTo;
        this.ageFrom = ageFrom;
        this.status = status;
        this.countryId = countryId;
        this.cityId = cityId;
        this.sex = sex;
        this.groupId = groupId;
    }

    public void setPaging(int start, int count) {
        offset = start;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("offset", offset, "count", count,
                "fields", VKApiUser.FIELDS_DEFAULT);

        // Each filter is sent only when set: a non-empty query, a positive number or a true flag,
        // so 0 means no filter; for example sex 0 searches all users.
        if (!TextUtils.isEmpty(query)) {
            params.put("q", query);
        }
        if (sex > 0) {
            params.put("sex", sex);
        }
        if (cityId > 0) {
            params.put("city", cityId);
        }
        if (countryId > 0) {
            params.put("country", countryId);
        }
        if (status > 0) {
            params.put("status", status);
        }
        if (ageFrom > 0) {
            params.put("age_from", ageFrom);
        }
        if (ageTo > 0) {
            params.put("age_to", ageTo);
        }
        if (groupId > 0) {
            params.put("group_id", groupId);
        }
        if (onlineOnly) {
            params.put("online", 1);
        }
        if (hasPhoto) {
            params.put("has_photo", 1);
        }

        // Any result other than a users array, null included, is returned as null.
        Object response = MessageText.executeRequest(VKApi.users().search(params));
        return response != null && response instanceof VKUsersArray ? (VKUsersArray) response : null;
    }
}
