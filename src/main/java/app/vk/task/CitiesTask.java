/*
 * Fetches one page of cities in a country through the database getCities request, and narrows the
 * results by query text when there is any. call sends the current offset and count, which stay 0
 * and 10 unless setPaging runs first. It returns the typed result, or null if the response is
 * missing or of another type.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKCitiesArray;

import app.util.MessageText;

public class CitiesTask extends ChainedTask<VKCitiesArray> {

    private int countryId;
    private String query;
    private int offset = 0;
    private int count = 10;

    public CitiesTask(int countryId, String query) {
        super();
        this.countryId = countryId;
        this.query = query;
    }

    @Override
    public VKCitiesArray call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("country_id", countryId, "offset", offset, "count", count);

        // A null or empty query sends need_all=0 instead of a q filter.
        if (!TextUtils.isEmpty(query)) {
            params.put("q", query);
        } else {
            params.put("need_all", 0);
        }

        VKRequest cRequest = VKApi.database().getCities(params);
        Object result = MessageText.executeRequest(cRequest);
        if (result != null && result instanceof VKCitiesArray) {
            return (VKCitiesArray) result;
        }

        return null;
    }

    public void setPaging(int offset, int count){
        this.offset = offset;
        this.count =count;
    }
}
