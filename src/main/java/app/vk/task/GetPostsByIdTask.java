/*
 * Loads specific wall posts by id through wall.getPostsById and returns them as VKApiNews. The
 * posts are also turned into news entries and written to the news cache at the given index, unless
 * that index is -1.
 */
package app.vk.task;

import android.text.TextUtils;

import app.util.MessageText;

import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiNews;

import java.util.ArrayList;

public class GetPostsByIdTask extends ChainedTask<VKApiNews> {

    /**
     * The ids are joined with commas, so the list ["a","b"] is sent as "a,b".
     */
    private ArrayList<String> postIds;
    private int cacheIndex;
    private boolean forceRefresh;

    public GetPostsByIdTask(int cacheIndex, ArrayList<String> postIds) {
        this.postIds = postIds;
        this.cacheIndex = cacheIndex;
    }

    @Override
    public VKApiNews call() throws ExceptionWithErrorCode {
        // Asks for extended data and a repost history depth of 10 along with the posts.
        VKParameters params = VKParameters.from(
                "posts", TextUtils.join(",", postIds),
                "extended", 1,
                "copy_history_depth", 10,
                "photo_sizes", "1");

        Object response = MessageText.executeRequest(VKApi.wall().getPostsById(params));
        if (response != null && response instanceof VKApiNews) {
            VKApiNews news = (VKApiNews) response;

            ArrayList<NewsDatabase.NewsEntry> newswithprofile = NewsFeedLoader.collectNewsItems(news);
            // A cacheIndex of -1 skips the cache write, although the entries are still collected
            // above.
            if (cacheIndex != -1) {
                NewsDatabase.syncNews(cacheIndex, newswithprofile, 0);
            }

            if (forceRefresh) {
                VKParameters updateParams = VKParameters.from(
                        "posts", TextUtils.join(",", postIds),
                        "extended", 1,
                        "copy_history_depth", 10,
                        "photo_sizes", "1");
                VKApi.wall().getPostsById(updateParams);
            }

            return news;
        }

        return null;
    }
}
