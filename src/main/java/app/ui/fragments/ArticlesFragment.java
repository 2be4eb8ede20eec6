/*
 * Shows the user's favourite articles as a paged list in a LinkAdapter, requesting them from
 * VkSession 30 at a time. The first request starts at offset 0 and later ones start at the
 * adapter's current item count. A click sends a remove-from-favourites request and keeps its tag,
 * so that onCommandSuccess can send that result to addLink, which removes the matching row. A long
 * click opens the article's URL. List results that arrive as VKApiAttachments are turned into link
 * arrays before the base class handles them.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiArticle;
import com.vk.sdk.api.model.VKApiAttachments;
import com.vk.sdk.api.model.VKArticleArray;

import api.IntentFactory;
import api.VkSession;

import app.feed.ArticleClickListener;
import app.feed.ImageLoadingAdapter;
import app.feed.LinkAdapter;
import app.vk.task.ApiTask;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends BaseListFragment<VKArticleArray> implements ArticleClickListener {

    /**
     * Tag of the most recent removal request. Only the last click's tag is kept, so a success for
     * an earlier removal no longer matches it and goes to the base handling.
     */
    private String articleRequestId;

    public static ArticlesFragment newInstance() {
        ArticlesFragment f = new ArticlesFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onEmptyData() {
        updateEmptyView();
    }

    @Override
    protected List<VKApiArticle> loadItemsInBackground() {
        // No items are read from local storage for this list.
        return null;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new LinkAdapter(getActivity(), this, true, true, true);
    }

    @Override
    protected void onFirstPageLoaded(Object ovalues) {
        List<VKApiArticle> values = (List<VKApiArticle>) ovalues;
        ((LinkAdapter) adapter).setArticles(values);
    }

    @Override
    protected void onItemsLoaded(Object ovalues) {
        List<VKApiArticle> values = (List<VKApiArticle>) ovalues;
        ((LinkAdapter) adapter).addArticles(values);
    }

    @Override
    public void refresh() {

    }

    @Override
    public String makeRequestTag(boolean firstPage) {
        // The firstPage flag is not used: every call asks for 30 items starting at offset 0.
        return VkSession.fetchFaveArticles(0, 30, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // The offset is the number of rows already shown, so with 30 articles loaded the next
        // request asks for items 30 to 59.
        return VkSession.fetchFaveArticles(adapter.getItemCount(), 30, commandReceiver);
    }

    @Override
    public void onArticleClicked(final VKApiArticle article) {
        // A click does not open the article; it asks for it to be removed from favourites and
        // stores the tag for onCommandSuccess.
        articleRequestId = VkSession.removeFaveArticle(article.owner_id, String.valueOf(article.id), commandReceiver);
    }

    @Override
    public void onArticleLongClicked(VKApiArticle article) {
        Intent intent = IntentFactory.openVkLink(
                getActivity(), article.getTitle(), article.url, getTertiaryColor());
        // openVkLink can return null, and starting a null intent would fail, so it is checked
        // first.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected ArrayList<VKApiArticle> loadItems(VKArticleArray values) {
        // A null response gives a null list.
        if (values == null){
            return null;
        }

        ArrayList<VKApiArticle> list = new ArrayList<>();
        list.addAll(values);
        return list;
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (StringUtils.isSameText(articleRequestId, tag)) {
            dismissProgressDialog();
            // The removal result is cast to String and used as the key to find the row to remove.
            String link = (String) result;
            addLink(link);
            return;
        }

        // Only results tagged by the two list requests are converted, and only when they are
        // VKApiAttachments; anything else goes to super unchanged.
        if ((StringUtils.isSameText(pendingRequestTag, tag)
                || StringUtils.isSameText(secondRequestTag, tag))
                && result instanceof VKApiAttachments) {

            result = ((VKApiAttachments) result).getAsLinkArray();
        }

        super.onCommandSuccess(tag, result);
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        dismissProgressDialog();
        super.onCommandError(tag, errorCode, task);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_no_links);
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    private void addLink(final String link) {
        // View.post runs the adapter change on the UI thread. totalItemCount is then recounted
        // from the adapter so the empty view reflects the smaller list.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                ((LinkAdapter) adapter).removeArticle(link);
                totalItemCount = adapter.getItemCount();
                updateEmptyView();
            }
        });
    }

}
