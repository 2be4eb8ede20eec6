/*
 * Loads the country list from database.getCountries with need_all set and a count of 1000,
 * returning the parsed array or null when the request produces another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKCountriesArray;

import app.util.MessageText;

public class CountriesTask extends ChainedTask<VKCountriesArray> {

    @Override
    public VKCountriesArray call() throws ExceptionWithErrorCode {
        VKParameters p = VKParameters.from("need_all", 1, "count", 1000);
        Object obj = MessageText.executeRequest(VKApi.database().getCountries(p));
        if (obj != null && obj instanceof VKCountriesArray) {
            return (VKCountriesArray) obj;
        }

        return null;
    }
}
