/*
 * Loads a page of wall posts with an extended getWallPosts execute call. When post filtering is on
 * in preferences, it drops posts whose text, checked attachments, author community or reposts
 * contain a listed word. The word list starts from blockedWords, grows with any words the response
 * supplies, and keeps those words across calls on the same task. The filtered list replaces items
 * in the returned object, and null is returned when the result is missing or of another type.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPostsExtended;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPostArray;

import java.util.ArrayList;
import java.util.Arrays;

import api.VkSession;
import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class WallPostsTask extends ChainedTask<VKApiPostsExtended> {

    private long ownerId;
    private int offset;
    private int count;
    /**
     * Sent as the filter parameter when non-null; the values suggests and postponed turn off word
     * filtering.
     */
    public String filter;

    public WallPostsTask(long ownerId, String filter, int offset, int count) {
        super();
        this.ownerId = ownerId;
        this.filter = filter;
        this.offset = offset;
        this.count = count;
    }

    public static final String[] blockedWords =
            {
                    "porn",
                    "sex",
                    "порн",
                    "секс",
                    "brazzers",
                    "anal",
                    "rape",
                    "шлюшка",
                    "шлюха",
                    "анала",
                    "минет",
                    "ебал",
                    "анал,",
                    "анал ",
                    "анал!",
                    "анальная",
                    "бдсм",
                    "gay",
                    "kink",
                    "кончил",
                    "hentay",
                    "групповуха",
                    "сперма",
                    "фистинг"
            };

    /**
     * A per-instance list, so words added from responses leave the shared static array unchanged.
     */
    private ArrayList<String> filterWords = new ArrayList<>(Arrays.asList(blockedWords));

    /**
     * A post fails if its text fails, if its from_id is in blockedGroups, or if any video title or
     * description, photo text or document title fails; other attachment kinds are not checked.
     */
    private boolean isPostAllowed(VKApiPost post, ArrayList<Integer> blockedGroups) {
        if(!isTextAllowed(post.text_unwrap) || blockedGroups.contains(post.from_id)) {
            return false;
        }
        if(post.attachments != null){
            for(VKAttachments.VKApiAttachment att : post.attachments) {
                if(att instanceof VKApiVideo) {
                    VKApiVideo v = (VKApiVideo) att;
                    if(isTextAllowed(v.title) && isTextAllowed(v.description)) {
                        continue;
                    }
                    return false;
                } else if(att instanceof VKApiPhoto) {
                    VKApiPhoto p = (VKApiPhoto) att;
                    if(isTextAllowed(p.text)) {
                        continue;
                    }
                    return false;
                } else if(att instanceof VKApiDocument) {
                    VKApiDocument d = (VKApiDocument) att;
                    if(isTextAllowed(d.title)) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lowercases the text and looks for each listed word as a substring; null or empty text always
     * passes, as does any text while filtering is off in preferences.
     */
    private boolean isTextAllowed(String text) {
        if(!TextUtils.isEmpty(text) && GeneralPrefs.isFilterPosts()) {
            for(String word : filterWords) {
                if(text.toLowerCase().contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean marketEnabled = false;

    public void setMarketEnabled(boolean enable) {
        marketEnabled = enable;
    }

    @Override
    public VKApiPostsExtended call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        params.put("extended", 1);
        params.put("owner_id", ownerId);
        params.put("offset", offset);
        params.put("count", count);
        params.put("photo_sizes", 1);

        if (filter != null) {
            params.put("filter", filter);
        }

        if(marketEnabled) {
            params.put("market", 1);
        }

        VKRequest wcRequest = VKApi.execute().getWallPosts(params);

        // Posts under the suggests and postponed filters are returned without word checks.
        boolean ignoreFilter = TextUtils.equals(filter, "suggests") || TextUtils.equals(filter, "postponed");
        Object result = MessageText.executeRequest(wcRequest);
        if (result != null && result instanceof VKApiPostsExtended) {
            VKApiPostsExtended post = (VKApiPostsExtended) result;
            if(post.items != null) {
                // Words sent with the response are added once each, so later calls on this task
                // also use them.
                if(post.words != null) {
                    for(String w : post.words) {
                        if(!filterWords.contains(w)) {
                            filterWords.add(w);
                        }
                    }
                }

                VKPostArray posts = new VKPostArray();
                ArrayList<Integer> excludedGroups = new ArrayList<>();
                // A community is recorded as -id if its name fails the word check, or if it
                // contains 18+ while filtering is on; the negation lets it compare with post
                // from_id values, for example group 42 is stored as -42.
                if(post.groups != null) {
                    for(VKApiCommunityFull group : post.groups) {
                        if(!TextUtils.isEmpty(group.name)) {
                            if ((!isTextAllowed(group.name)
                                || (group.name.contains("18+") && GeneralPrefs.isFilterPosts()))
                            ) {
                                excludedGroups.add(-group.id);
                            }
                        }
                    }
                }

                for(VKApiPost p : post.items) {
                    // Posts by the current user, and every post when ignoreFilter is set, are kept
                    // without checks.
                    if (VkSession.getInstance().isCurrentUser(p.from_id) || ignoreFilter) {
                        posts.add(p);
                        continue;
                    }
                    if(isPostAllowed(p, excludedGroups)) {
                        // A post that passes is still dropped if any post in its copy_history
                        // fails the same check.
                        if(p.copy_history != null) {
                            boolean quotesContainBadWords = false;
                            for (VKApiPost qp : p.copy_history) {
                                if (!isPostAllowed(qp, excludedGroups)) {
                                    quotesContainBadWords = true;
                                    break;
                                }
                            }
                            if(quotesContainBadWords) {
                                continue;
                            }
                        }
                        posts.add(p);
                    }
                }
                // Replacing items keeps the groups, words and other response fields while
                // returning only the kept posts.
                post.items = posts;
            }
            return post;
        }
        return null;
    }
}
