/*
 * Searches messages in one conversation by extending MessagesWithProfilesTask. The query is added
 * as q to the parent's parameters, and the request goes to the searchMessagesWithProfiles execute
 * method.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class SearchMessagesTask extends MessagesWithProfilesTask {
    private String query;

    public SearchMessagesTask(int peerId, String query) {
        super(peerId, false);
        this.query = query;
    }

    @Override
    protected VKParameters buildParams(boolean forward) {
        VKParameters p = super.buildParams(forward);
        p.put("q", query);
        return p;
    }

    @Override
    protected VKRequest createRequest(VKParameters p) {
        return VKApi.execute().searchMessagesWithProfiles(p);
    }
}
