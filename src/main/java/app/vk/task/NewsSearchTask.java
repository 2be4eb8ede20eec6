/*
 * Runs a newsfeed search through an execute method and filters the returned posts against a list
 * of stop words. The list starts from WallPostsTask.blockedWords and grows with the words the
 * response carries. It is applied to the query, community names, post text and attachment titles.
 * Filtering depends on GeneralPrefs.isFilterPosts, and a missing or mistyped response throws
 * instead of returning null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPostArray;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class NewsSearchTask extends ChainedTask<VKApiNews> {

    private String query;
    private String startFrom;
    private int count;
    /**
     * Each task copies the shared blockedWords array into its own list, so words added during call
     * stay with this instance.
     */
    private ArrayList<String> stopWords = new ArrayList<>(Arrays.asList(WallPostsTask.blockedWords));

    public NewsSearchTask(String query, String startFrom, int count) {
        this.query = query;
        this.startFrom = startFrom;
        this.count = count;
    }

    /**
     * Empty text is always allowed, and so is any text while post filtering is off. Otherwise the
     * lowercased text is rejected if any stop word occurs in it as a substring, so a stop word
     * "ab" also blocks "cab".
     */
    private boolean isAllowed(String text) {
        boolean allowed = true;

        if (!TextUtils.isEmpty(text) && GeneralPrefs.isFilterPosts()) {
            for (String word : stopWords) {
                if (text.toLowerCase().contains(word)) {
                    allowed = false;
                    break;
                }
            }
        }

        return allowed;
    }

    @Override
    public VKApiNews call() throws ExceptionWithErrorCode {
        VKParameters parameters = new VKParameters();
        if (startFrom != null) {
            parameters.put("start_from", startFrom);
        }
        parameters.put("count", count);
        parameters.put("extended", 1);
        parameters.put("q", query);
        parameters.put("photo_sizes", 1);

        Object obj = MessageText.executeRequest(VKApi.execute().newsfeedSearch(parameters));
        VKApiNews result = null;
        if (obj != null) {
            if (obj instanceof VKApiNews) {
                result = (VKApiNews) obj;

                if (result.items != null) {
                    // Words from the response join the stop list without duplicates before any
                    // filtering, so they take part in every check below.
                    if (result.words != null) {
                        for (String word : result.words) {
                            if (!stopWords.contains(word)) {
                                stopWords.add(word);
                            }
                        }
                    }

                    VKPostArray filteredPosts = new VKPostArray();
                    // A blocked query, or one of 3 characters or fewer, skips the post loop
                    // entirely and leaves result.items empty. For example, "cat" gives no posts.
                    if (isAllowed(query) && query.length() > 3) {
                        ArrayList<Integer> blockedGroups = new ArrayList<>();
                        // запоминаем те группы, поиск по которым должен быть запрещен
                        VKList<VKApiCommunityFull> groups = result.groups;
                        if (groups != null) {
                            for (VKApiCommunityFull cf : groups) {
                                if (!TextUtils.isEmpty(cf.name)) {
                                    if (!isAllowed(cf.name) || (cf.name.contains("18+") && GeneralPrefs.isFilterPosts())) {
                                        // Ids are stored negated to match post.from_id, so
                                        // community 42 blocks posts from -42. A name containing
                                        // "18+" is blocked only while filtering is on.
                                        blockedGroups.add(-cf.id);
                                    }
                                }
                            }
                        }

                        for (VKApiPost post : result.items) {
                            if (isAllowed(post.text_unwrap) && (!blockedGroups.contains(post.from_id))) {
                                boolean add = true;
                                VKList<VKAttachments.VKApiAttachment> all = post.attachments;
                                if (all != null) {
                                    // The first attachment that fails isAllowed rejects the whole
                                    // post. For a video this checks its title or description, for
                                    // a photo its text, and for a document its title.
                                    for (VKAttachments.VKApiAttachment a : all) {
                                        if (a instanceof VKApiVideo) {
                                            VKApiVideo video = (VKApiVideo) a;
                                            if (!isAllowed(video.title) || !isAllowed(video.description)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                        else if (a instanceof VKApiPhoto) {
                                            VKApiPhoto photo = (VKApiPhoto) a;
                                            if (!isAllowed(photo.text)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                        else if (a instanceof VKApiDocument) {
                                            VKApiDocument doc = (VKApiDocument) a;
                                            if (!isAllowed(doc.title)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (add) {
                                    filteredPosts.add(post);
                                }
                            }
                        }
                    }

                    // The filtered list replaces the response's items, even when it is empty.
                    result.items = filteredPosts;
                }
            }
        }

        if (result == null) {
            // Instead of receiving null, the caller gets an exception whenever the response is
            // missing or of another type.
            throw new ExceptionWithErrorCode();
        }

        return result;
    }
}
