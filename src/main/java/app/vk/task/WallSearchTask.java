/*
 * Searches one wall through wall.search with extended data and photo sizes, returning the parsed
 * news object or null for any other result. The owner id is held as a long.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiNews;

import app.util.MessageText;

public class WallSearchTask extends ChainedTask<VKApiNews> {
    private long ownerId;
    private String query;
    private boolean ownersOnly;
    private int count;
    private int offset;

    public WallSearchTask(long ownerId, boolean ownersOnly, String query, int offset, int count) {
        super();
        this.ownerId = ownerId;
        this.query = query;
        this.offset = offset;
        this.count = count;
        this.ownersOnly = ownersOnly;
    }

    @Override
    public VKApiNews call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        params.put("extended", 1);
        params.put("owner_id", ownerId);
        params.put("offset", offset);
        params.put("count", count);
        params.put("photo_sizes", 1);
        // owners_only is sent only when true; false leaves it out.
        if (ownersOnly) {
            params.put("owners_only", 1);
        }
        // Only a null query is skipped; an empty string is still sent as query.
        if (query != null) {
            params.put("query", query);
        }

        VKRequest request = VKApi.wall().search(params);
        Object obj = MessageText.executeRequest(request);
        return (obj instanceof VKApiNews) ? (VKApiNews) obj : null;
    }
}
