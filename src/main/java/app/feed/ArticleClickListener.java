/*
 * Callback for taps and long presses on an article item.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiArticle;

public interface ArticleClickListener
{
    void onArticleClicked(VKApiArticle article);
    void onArticleLongClicked(VKApiArticle article);
}
