/*
 * Removes an article from bookmarks via fave.removeArticle, where the article is identified by its
 * owner and a string article id. It returns the article id when any response comes back, and null
 * otherwise.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class RemoveFaveArticleTask extends ChainedTask<String> {

    private int ownerId;
    private String articleId;

    public RemoveFaveArticleTask(int ownerId, String articleId) {
        this.ownerId = ownerId;
        this.articleId = articleId;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId,
                "article_id", articleId);

        Object obj = MessageText.executeRequest(VKApi.fave().removeArticle(parameters));
        String result = null;
        if (obj != null) {
            result = articleId;
        }

        return result;
    }
}
