/*
 * Fetches one page of the app catalog for the Android platform through apps.getCatalog and returns
 * the parsed response, or null when the request yields any other type. The constructor fixes
 * paging, while sort and genre filters come from setters. call() reads every field only when it
 * runs, so the setters must be called before it.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiGetCatalogResponse;

import app.util.MessageText;

public class AppsCatalogTask extends ChainedTask<VKApiGetCatalogResponse> {

    private int count;
    private int offset;
    private String sort;
    private String text;
    private int genreId;

    public AppsCatalogTask(int offset, int count) {
        super();
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKApiGetCatalogResponse call() throws ExceptionWithErrorCode {
        // Platform and return_friends are always sent; offset and count come from the constructor
        // as given, with no range check.
        VKParameters params = VKParameters.from("platform", "android");
        params.put("return_friends", 1);
        params.put("offset", offset);
        params.put("count", count);
        // An empty or null sort leaves the server default in place.
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }
        if (!TextUtils.isEmpty(text)) {
            params.put("q", text);
        }
        // A genre id of zero, the default, or any negative value sends no genre filter.
        if (genreId > 0) {
            params.put("genre_id", genreId);
        }

        VKApiGetCatalogResponse response = null;

        VKRequest request = VKApi.apps().getCatalog(params);
        Object obj = MessageText.executeRequest(request);
        if (obj != null && obj instanceof VKApiGetCatalogResponse) {
            response = (VKApiGetCatalogResponse) obj;
        }

        return response;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
