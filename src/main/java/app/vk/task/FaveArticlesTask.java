/*
 * Loads one page of bookmarked articles from fave.get and flattens the bookmarks into a
 * VKArticleArray. The server's total is copied into the array's count so that callers can page
 * with offset and count. Bookmarks that carry no article are skipped.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiArticle;
import com.vk.sdk.api.model.VKApiBookmark;
import com.vk.sdk.api.model.VKApiBookmarksExtended;
import com.vk.sdk.api.model.VKArticleArray;

public class FaveArticlesTask extends ChainedTask<VKArticleArray> {

    private int offset;
    private int count;

    public FaveArticlesTask(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKArticleArray call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "extended", 1,
                "item_type", "article");

        Object response = MessageText.executeRequest(VKApi.fave().get(params));
        // Any reply other than the extended bookmarks type, null included, yields null.
        if (response instanceof VKApiBookmarksExtended) {
            VKApiBookmarksExtended extended = (VKApiBookmarksExtended) response;
            VKArticleArray articles = new VKArticleArray();
            if (extended.items != null) {
                // count holds the total reported by the server, so it can exceed the number of
                // articles added here, because entries with a null article are dropped. If items
                // is null, the result is empty and count stays at its default.
                articles.count = extended.items.count;
                for (VKApiBookmark bookmark : extended.items) {
                    VKApiArticle article = bookmark.article;
                    if (article != null) {
                        articles.add(article);
                    }
                }
            }
            return articles;
        }

        return null;
    }
}
