/*
 * Loads requests, incoming or outgoing, together with their profiles through a stored execute
 * procedure, and turns the reply into display entries. call() fetches one page sized by setPaging,
 * which defaults to the first 10. buildRequestEntries then indexes the profiles by user id and
 * gives each request the holder that matches its user_id.
 */
package app.vk.task;

import android.util.SparseArray;

import app.util.MessageText;

import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiRequest;
import com.vk.sdk.api.model.VKApiRequestsWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestsLoader extends ChainedTask<VKApiRequestsWithProfiles> {

    private boolean outgoing;

    /**
     * Until setPaging is called, the first 10 requests are fetched.
     */
    private int offset = 0;
    private int count = 10;

    public RequestsLoader(boolean outgoing) {
        this.outgoing = outgoing;
    }

    /**
     * Pairs one request with the author holders it needs, keyed by user id; the builder below puts
     * at most one holder in each map.
     */
    public static class RequestEntry {
        public VKApiRequest request;
        public HashMap<Integer, AuthorHolder> authors;

        public RequestEntry(VKApiRequest r, HashMap<Integer, AuthorHolder> authors) {
            request = r;
            this.authors = authors;
        }
    }

    @Override
    public VKApiRequestsWithProfiles call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "offset", offset,
                "count", count,
                "out", outgoing ? 1 : 0);

        Object response = MessageText.executeRequest(VKApi.execute().getRequestsWithProfiles(params));
        if (response != null && response instanceof VKApiRequestsWithProfiles) {
            return (VKApiRequestsWithProfiles) response;
        }
        return null;
    }

    /**
     * Needs non-null profiles and requests lists, and keeps the server's order of requests in the
     * output.
     */
    public static ArrayList<RequestEntry> buildRequestEntries(VKApiRequestsWithProfiles requestsWithProfiles) {
        // Keys are profile ids, and a repeated id keeps the holder created last.
        SparseArray<AuthorHolder> authors = new SparseArray<AuthorHolder>();
        for (int j = 0, size = requestsWithProfiles.profiles.size(); j < size; j++) {
            VKApiUserFull profile = requestsWithProfiles.profiles.get(j);
            AuthorHolder holder = new AuthorHolder(profile);
            authors.put(profile.id, holder);
        }

        ArrayList<RequestEntry> list = new ArrayList<RequestEntry>();
        for (int i = 0, size = requestsWithProfiles.requests.size(); i < size; i++) {
            VKApiRequest entry = requestsWithProfiles.requests.get(i);
            HashMap<Integer, AuthorHolder> entryHolders = new HashMap<Integer, AuthorHolder>();
            // A request whose user_id has no matching profile still gets an entry, with an empty
            // map.
            AuthorHolder to_holder = authors.get(entry.user_id);
            if (to_holder != null) {
                // The key is the holder's own userId.
                entryHolders.put(to_holder.userId, to_holder);
            }

            list.add(new RequestEntry(entry, entryHolders));
        }
        return list;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
