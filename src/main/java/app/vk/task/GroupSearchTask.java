/*
 * Searches communities by text and filters the results against a blocked-word list. The list
 * starts from WallPostsTask.blockedWords and grows with any words the server returns. It is then
 * applied to the query and to each community name. The allowed entries are copied into a new array
 * that keeps the server's total count. Paging defaults to the first 10 results and can be changed
 * with setPaging before call().
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class GroupSearchTask extends ChainedTask<VKApiCommunityArray> {

    private String query;
    private int offset = 0;
    private int count = 10;
    /**
     * Copied into a per-instance list, so words added from a reply stay with this task object and
     * leave the shared array unchanged.
     */
    private ArrayList<String> excludedWords = new ArrayList<String>(Arrays.asList(WallPostsTask.blockedWords));

    public GroupSearchTask(String query) {
        this.query = query;
    }

    /**
     * Names are filtered only when the post-filter preference is on and the name is non-empty;
     * otherwise every name passes. Matching is a substring test on the lower-cased name, so a list
     * word containing upper-case letters never matches.
     */
    private boolean isAllowedName(String name) {
        if (!TextUtils.isEmpty(name) && GeneralPrefs.isFilterPosts()) {
            for (String word : excludedWords) {
                if (name.toLowerCase().contains(word)) {
                    // group name contains excluded words - skip it
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public VKApiCommunityArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from(
                "offset", offset,
                "count", count,
                "q", query
        );

        Object response = MessageText.executeRequest(VKApi.execute().groupsSearch(parameters));
        VKApiCommunityArray communities = null;
        if (response != null && response instanceof VKApiCommunityArray) {
            communities = (VKApiCommunityArray) response;
            // Server-supplied words are merged without duplicates before any filtering, so they
            // already apply to this reply's names.
            if (communities.words != null) {
                for (String word : communities.words) {
                    if (!excludedWords.contains(word)) {
                        excludedWords.add(word);
                    }
                }
            }

            // copy only the allowed communities into a new array
            VKApiCommunityArray filtered = new VKApiCommunityArray();
            // count keeps the server total even when entries are dropped, so it can exceed the
            // number of entries in filtered.
            filtered.count = communities.count;
            // return no groups if the query contains blocked words or is too short
            if (isAllowedName(query) && (query == null || query.length() > 3)){
                for (int c = communities.size(), i = 0; i < c; ++i) {
                    VKApiCommunityFull it = (VKApiCommunityFull) communities.get(i);
                    if (isAllowedName(it.name)) {
                        filtered.add(it);
                    }
                }
            }

            communities = filtered;
        }

        return communities;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
