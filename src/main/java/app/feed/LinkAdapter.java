/*
 * Lists articles in a RecyclerView, using a row layout that includes a delete view only when
 * showDelete is set. The first row gets a top margin computed once in the constructor. Every click
 * goes through a weakly held listener that all holders share. setArticles replaces the list,
 * addArticles appends a page, and removeArticle takes out one row by address or id.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiArticle;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.DimensionUtils;

/** Saved articles: a row opens the article, its delete button removes it from the bookmarks. */
public class LinkAdapter extends ImageLoadingAdapter<LinkAdapter.ArticleHolder> {

    private List<VKApiArticle> articles = new ArrayList<>();
    private final LayoutInflater inflater;
    private final WeakReference<ArticleClickListener> listenerRef;
    private final int topPadding;
    private final boolean showDelete;

    public LinkAdapter(Context context, ArticleClickListener listener, boolean statusPadding, boolean extraPadding, boolean showDelete) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listenerRef = new WeakReference<>(listener);
        this.showDelete = showDelete;

        // Extra inset above the first row. Example: with statusPadding and extraPadding set, this
        // is the status bar height plus 48dp in pixels, and it is then added to
        // dialogs_padding_top_extra; extraPadding alone adds nothing.
        int extra = 0;
        if (statusPadding) {
            extra += DimensionUtils.getStatusBarHeight(context);
            if (extraPadding) {
                extra += DimensionUtils.dpToPx(48);
            }
        }
        topPadding = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra) + extra;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(showDelete ? R.layout.list_item_link_delete : R.layout.list_item_link, parent, false);
        return new ArticleHolder(view, listenerRef);
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, position == 0 ? topPadding : 0, 0, 0);
        holder.article = articles.get(position);
        holder.titleView.setText(holder.article.getTitle());
        holder.subtitleView.setText(holder.article.url);
        // The address is always null here, with link_empty as the fallback drawable for every row.
        getImageLoader().loadImage(null, holder.image, R.drawable.link_empty_svg);
    }

    public synchronized void setArticles(List<VKApiArticle> items) {
        // Keeps the caller's list itself, so addArticles and removeArticle change it too.
        articles = items;
        notifyDataSetChanged();
    }

    public synchronized void addArticles(List<VKApiArticle> items) {
        int start = articles.size();
        articles.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    // the link is the article's address or its "owner_id" + "_" + "id"
    public synchronized void removeArticle(String link) {
        for (int i = 0; i < articles.size(); i++) {
            VKApiArticle article = articles.get(i);
            // Example: link "42" matches an article with id 42, and a url matches when it is
            // equal; only the first match is removed, and no match changes nothing.
            if (TextUtils.equals(article.url, link) || TextUtils.equals(String.valueOf(article.id), link)) {
                articles.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    static class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final WeakReference<ArticleClickListener> listenerRef;
        VKApiArticle article;
        ImageView image;
        TextView titleView;
        TextView subtitleView;

        ArticleHolder(View v, WeakReference<ArticleClickListener> listenerRef) {
            super(v);
            this.listenerRef = listenerRef;
            image = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.link_title);
            subtitleView = v.findViewById(R.id.link_subtitle);
            v.setOnClickListener(this);
            // The delete view exists only in the delete layout; without it, only the row itself
            // reacts to clicks.
            View delete = v.findViewById(R.id.delete);
            if (delete != null) {
                delete.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            ArticleClickListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // The delete view reports onArticleClicked; any other click on the row reports
            // onArticleLongClicked.
            if (v.getId() == R.id.delete) {
                listener.onArticleClicked(article);
            } else {
                listener.onArticleLongClicked(article);
            }
        }
    }
}
