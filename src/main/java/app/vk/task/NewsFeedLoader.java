/*
 * Loads one page of the news feed for a feed type, stores it and returns it. call builds request
 * parameters from the feed type and load mode, reads and writes the paging cursor in GeneralPrefs,
 * attaches device info kept in a static field, and runs either the regular or the recommended feed
 * request. Posts of unknown type are dropped, ad posts are reported to AdTracker, and the rest
 * become database entries through collectNewsItems before NewsDatabase.syncNews stores them. The
 * static collect methods can also be used alone to pair posts with their authors.
 */
package app.vk.task;

import android.text.TextUtils;
import android.util.SparseArray;

import app.prefs.GeneralPrefs;
import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ads.vk.AdTracker;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.AdsFactory;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKDeviceInfo;
import com.vk.sdk.api.model.VKList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NewsFeedLoader extends ChainedTask<VKApiNews> {
    // device info, built once and cached
    private static VKDeviceInfo cachedDeviceInfo;

    /**
     * 0 to 5 select fixed feeds in call and negative values select a friend list; any other value
     * makes call return null without a request.
     */
    private int feedType;
    // 0 - first time get news, 1 - load older items, 2 - load fresher items
    private int loadMode;

    public NewsFeedLoader(int feedType, int loadMode) {
        this.feedType = feedType;
        this.loadMode = loadMode;
    }

    /**
     * Uses the Google Play advertising id and its limit-tracking flag; if the lookup throws one of
     * the three caught exceptions it falls back to the installation id and marks ad tracking as
     * limited.
     */
    private VKDeviceInfo buildDeviceInfo() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(TheApp.getAppContext());
        } catch (IOException | GooglePlayServicesNotAvailableException|GooglePlayServicesRepairableException ignored) {
        }

        VKDeviceInfo info;

        if (adInfo != null) {
            info = VKDeviceInfo.with(TheApp.getVersionName(), TheApp.getVersionCode(), adInfo.getId(), TheApp.getAndroidId(), adInfo.isLimitAdTrackingEnabled());
        } else {
            info = VKDeviceInfo.with(TheApp.getVersionName(), TheApp.getVersionCode(), TheApp.getInstallationId(), TheApp.getAndroidId(), true);
        }

        return info;
    }

    /**
     * Same as collectNewsItemsWithFrom with withFrom false, so the post's from_id author is not
     * added.
     */
    public static ArrayList<NewsDatabase.NewsEntry> collectNewsItems(VKApiNews news) {
        return collectNewsItemsWithFrom(news, false);
    }

    public static ArrayList<NewsDatabase.NewsEntry> collectNewsItemsWithFrom(VKApiNews news, boolean withFrom) {
        // Indexes every author in the response by owner-style id: users under their own id and
        // communities under the negated id, so community 15 sits at -15 and matches a post whose
        // source id is -15.
        SparseArray<AuthorHolder> authorHolder = new SparseArray<>();
        int count = news.profiles.getCount();
        for (int i = 0; i < count; i++) {
            VKApiUserFull object = news.profiles.get(i);
            authorHolder.put(object.id, new AuthorHolder(object));
        }
        count = news.groups.getCount();
        for (int i = 0; i < count; i++) {
            VKApiCommunityFull object = news.groups.get(i);
            authorHolder.put(-object.id, new AuthorHolder(object));
        }

        int size = news.items.size();
        final ArrayList<NewsDatabase.NewsEntry> items = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            VKApiPost post = news.items.get(i);
            // Keyed by the holder's userId, so an author reached through the source, signer,
            // comments and reposts is stored only once.
            HashMap<Integer, AuthorHolder> authors = new HashMap<>();
            AuthorHolder author = authorHolder.get(post.getSourceId());
            if (author != null) {
                authors.put(author.userId, author);
            }

            if(withFrom) {
                author = authorHolder.get(post.from_id);
                if (author != null) {
                    authors.put(author.userId, author);
                }
            }

            // A signer id of 0 means the post has no signer and is skipped.
            if (post.signer_id != 0) {
                author = authorHolder.get(post.signer_id);
                if (author != null) {
                    authors.put(author.userId, author);
                }
            }

            VKList<VKApiComment> comments = post.comments;
            if (comments != null) {
                for (VKApiComment comment : comments) {
                    author = authorHolder.get(comment.from_id);
                    if (author != null) {
                        authors.put(author.userId, author);
                    }
                }
            }

            // Reposted items add the authors of their original sources.
            if (post.copy_history != null) {
                int copyCount = post.copy_history.getCount();
                for (int j = 0; j < copyCount; j++) {
                    author = authorHolder.get(post.copy_history.get(j).getSourceId());
                    if (author != null) {
                        authors.put(author.userId, author);
                    }
                }
            }
            // Each post yields one entry, even when no author was found for it.
            items.add(new NewsDatabase.NewsEntry(post, authors, withFrom));
        }
        return items;
    }

    @Override
    public VKApiNews call() throws ExceptionWithErrorCode {
        VKApiNews news = null;
        String startFrom = GeneralPrefs.getNextNews(feedType);
        // Loading older items needs a saved cursor; without one there is nothing further to fetch,
        // so the method returns null without a request.
        if (loadMode == 1 && TextUtils.isEmpty(startFrom)) {
            return null;
        }
        // Pages hold 20 items with up to 16 photos each.
        final VKParameters parameters = VKParameters.from("max_photos", String.valueOf(16),
                "count", String.valueOf(20),
                "photo_sizes", String.valueOf(1));

        String vkMediationAds = "";
        // When the rollout check passes, ",ads_post" is appended to every filter list built below.
        if (AdsFactory.isPercentRollout("vk_mediation_3")) {
            vkMediationAds = ",ads_post";
        }
        switch (feedType) {
            case 0:
                parameters.put("filters", "post" + ",photo" + vkMediationAds);
                break;
            case 1:
                parameters.put("filters", "photo" + vkMediationAds);
                break;
            case 2:
                parameters.put("filters", "video" + vkMediationAds);
                break;
            case 3:
                parameters.put("filters", "post" + ",photo" + vkMediationAds);
                break;
            case 4:
                parameters.put("filters", "post" + ",photo" + vkMediationAds);
                parameters.put("source_ids", "friends");
                break;
            case 5:
                parameters.put("filters", "post" + ",photo" + vkMediationAds);
                parameters.put("source_ids", "groups,pages");
                break;
            default:
                // negative feed types are friend lists
                if (feedType < 0) {
                    parameters.put("filters", "post,photo" + vkMediationAds);
                    // For example feed type -7 sends source_ids "list7".
                    parameters.put("source_ids", "list" + Math.abs(feedType));
                    break;
                }
                // Positive feed types above 5 are not handled and end here with null.
                return null;
        }

        if (loadMode == 1 && startFrom != null) {
            parameters.put("start_from", startFrom);
        } else if (loadMode == 2) {
            // Fresher items start just after the newest stored date; with nothing stored the load
            // is treated as a first load, and since loadMode is a field that change stays for this
            // instance.
            long time = NewsDatabase.latestNewsDate(feedType);
            if (time > 0)
                parameters.put("start_time", time + 1);
            else
                loadMode = 0;
        }

        if (cachedDeviceInfo == null)
            cachedDeviceInfo = buildDeviceInfo();

        parameters.put("device_info", cachedDeviceInfo);

        // Feed type 3 is served by the recommended feed method, all others by the regular one.
        final VKRequest request = feedType == 3 ? VKApi.newsfeed().getRecommended(parameters) : VKApi.newsfeed().get(parameters);
        Object response = MessageText.executeRequest(request);
        if(response != null && response instanceof VKApiNews) {
            news = (VKApiNews) response;
        }

        // A failed request throws instead of returning null, unlike the early returns above.
        if (news == null) {
            throw new ExceptionWithErrorCode();
        }

        // Ad posts stay in the list and are tracked as loaded, while non-ad posts of type -1 are
        // removed so they reach neither the database nor the caller.
        for (Iterator<VKApiPost> iterator = news.items.iterator(); iterator.hasNext(); ) {
            VKApiPost post = iterator.next();
            if (post.isAd()) {
                AdTracker.INSTANCE.trackEvent(AdTracker.AdAction.ACTION_LOAD, post);
            } else if (post.getPostType() == -1) {
                iterator.remove();
            }
        }

        final ArrayList<NewsDatabase.NewsEntry> items = collectNewsItems(news);
        AppLog.debug(128, "got news", items.size());

        // A fresher-items load keeps an existing cursor so the next older-page load still
        // continues from the previous position; the other modes always replace it with next_from.
        if(loadMode != 2 || GeneralPrefs.getNextNews(feedType) == null) {
            GeneralPrefs.saveNextNews(news.next_from, feedType, true);
        }

        // Sync mode follows the load mode: first load 0 maps to 3, fresher 2 maps to 5, and older
        // 1 keeps 0.
        int syncMode = 0;
        if(loadMode == 0) {
            syncMode = 3;
        } else if(loadMode == 2) {
            syncMode = 5;
        }

        NewsDatabase.syncNews(feedType, items, syncMode);

        // With the invisible preference on, the account is set offline after the feed request; the
        // result of that call is ignored.
        if (GeneralPrefs.isInvisible()) {
            MessageText.executeRequest(VKApi.account().setOffline());
        }

        return news;
    }
}
