/*
 * Feeds a RecyclerView with news posts and, in mode 0, an optional leading header row showing a
 * new-post count. Rows come from a list of NewsEntry objects, and adapter positions are shifted by
 * headerCount(), so each method that maps between a list index and a row adds or subtracts that
 * offset. Mutators change the list, then send the matching RecyclerView notification. The mode
 * given at construction fixes layouts, paddings and attachment mode.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ads.vk.AdTracker;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.vk.sdk.api.model.VKApiPost;

import app.util.DimensionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsFeedAdapter2 extends ImageLoadingAdapter<RecyclerView.ViewHolder> {

    /**
     * -1 means no new-post count is known; any other value adds the header row, but only in mode 0
     * with posts loaded.
     */
    private int newPostsCount = -1;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_POST = 1;

    private WeakReference<PostActionsListener> postListener;
    @SuppressWarnings("unused")
    private Context context;

    private boolean showComments;
    private LayoutInflater inflater;
    /**
     * Mode 1 shows comment layouts, modes 0 and 1 get base padding, and modes 2 and 3 pick their
     * own attachment modes when binding.
     */
    private int mode;
    private ArrayList<NewsDatabase.NewsEntry> items = new ArrayList<>();
    private WeakReference<WidgetListener> headerClickListener;
    private int basePadding;
    private int topPadding;
    private int maxWidth;
    private int maxHeight;

    public NewsFeedAdapter2(Context context, PostActionsListener listener, int maxWidth, int maxHeight) {
        this(context, listener, 0, maxWidth, maxHeight);
    }

    public NewsFeedAdapter2(Context context, PostActionsListener listener, int mode, int maxWidth, int maxHeight) {
        super(context);
        this.context = context;
        postListener = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.showComments = (mode == 1);
        this.setHasStableIds(true);

        basePadding = mode == 0 || mode == 1 ? DimensionUtils.getBasePadding(context) : 0;
        topPadding = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.news_padding_top_extra) + (showComments ? DimensionUtils.dpToPx(48) : 0);

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.list_item_news_header, viewGroup, false);
            // The header listener reference is captured here, so only header holders created after
            // setHeaderListener receive it; otherwise they get null.
            return new OverlayImages(view, headerClickListener);
        } else {
            int viewId;
            if (showComments) {
                viewId = (TheApp.isSpecialUi() ? R.layout.list_item_news_comments_black : R.layout.list_item_news_comments);
            } else {
                viewId = (TheApp.isSpecialUi() ? R.layout.list_item_news_black : R.layout.list_item_news);
            }

            view = inflater.inflate(viewId, viewGroup, false);
            return new PostViewHolder(view, maxWidth, maxHeight);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof PostViewHolder) {
            final PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
            final int position = i - headerCount();

            // Holders are recycled, so the margin is set on every bind. Only the first post, when
            // no header is shown, gets the top offset; every other row is reset to zero so a
            // reused top holder loses its gap.
            if (position == 0 && headerCount() == 0) {
                ((RecyclerView.LayoutParams) postViewHolder.itemView.getLayoutParams()).setMargins(0, basePadding + topPadding, 0, 0);
            } else {
                ((RecyclerView.LayoutParams) postViewHolder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            final NewsDatabase.NewsEntry entry = items.get(position);
            postViewHolder.unsubscribable = showComments;
            postViewHolder.setListener(postListener != null ? postListener.get() : null);

            // An impression is reported on each bind, so a post scrolled back into view is
            // reported again.
            AdTracker.INSTANCE.trackEvent(AdTracker.AdAction.ACTION_IMPRESSION, entry.post);

            // Set up the post and its attachments; the attachment mode depends on the list mode
            int attachmentMode = 2;
            // For example, a list built with mode 3 binds with attachmentMode 3, mode 2 with 6,
            // mode 1 always with 2, and mode 0 with 0.
            if (!showComments) {
                if (mode == 2) {
                    attachmentMode = 6;
                } else if (mode == 3) {
                    attachmentMode = 3;
                } else {
                    attachmentMode = 0;
                }
            }

            PostAttachmentViews.bindPost(inflater, entry, postViewHolder, attachmentMode, maxWidth, maxHeight);

        } else if (viewHolder instanceof OverlayImages) {
            OverlayImages oi = (OverlayImages) viewHolder;
            oi.setNewPostsCount(newPostsCount);
            ((RecyclerView.LayoutParams) oi.itemView.getLayoutParams()).setMargins(0, basePadding + topPadding, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size() + headerCount();
    }

    private int headerCount() {
        // Example: newPostsCount 4 in mode 0 with 10 posts gives 1 and 11 rows. With no posts, or
        // in any other mode, it gives 0, so no header shows over an empty feed.
        return (newPostsCount != -1 && mode == 0) && items.size() != 0 ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        if (headerCount() > 0 && position == 0) {
            return -newPostsCount;
        }

        VKApiPost post = items.get(position - headerCount()).post;

        // Post id in the upper 32 bits, source id in the lower 32 bits
        int sourceIdInt = post.getSourceId();
        // Masking keeps a negative source id from sign-extending over the post id bits. Example:
        // source id -5 becomes 0xFFFFFFFB, so post id 7 gives 7 << 32 | 0xFFFFFFFB.
        long sourceIdLong = (long) sourceIdInt & 0xffffffffL;

        return (long) post.getPostId() << 32 | sourceIdLong;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount() > 0 && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_POST;
    }

    public void setNewPostsCount(int count) {
        // No notification is sent here, so the header appears or changes only after a later
        // notification.
        newPostsCount = count;
    }

    public synchronized void addItems(ArrayList<NewsDatabase.NewsEntry> itemsList) {
        // The start is taken before adding because the header may exist only afterwards. With
        // newPostsCount 5 in mode 0 and an empty list, adding 3 entries gives count 0 and inserts
        // rows 0 to 3, header included.
        int count = items.size() + headerCount();
        items.addAll(itemsList);
        notifyItemRangeInserted(count, getItemCount() - count);
    }

    public void resetNewPostsCount() {
        this.newPostsCount = -1;
        notifyDataSetChanged();
    }

    public boolean hasNewPosts() {
        return this.newPostsCount != -1;
    }

    public synchronized void insertItems(ArrayList<NewsDatabase.NewsEntry> itemsList, int position) {
        // position indexes the entry list, not adapter rows, so the header is not counted; a
        // position past the list size makes addAll throw IndexOutOfBoundsException.
        items.addAll(position, itemsList);
        notifyDataSetChanged();
    }

    public synchronized void removeItem(int sourceId, int postId) {
        int pos = 0;
        // Only the first match is removed. The break is needed because removing inside this
        // for-each would make the next step throw ConcurrentModificationException.
        for (NewsDatabase.NewsEntry entry : items) {
            if (entry.post.getPostId() == postId && entry.post.getSourceId() == sourceId) {
                items.remove(pos);
                notifyDataSetChanged();
                break;
            }
            pos++;
        }
    }

    public void setHeaderListener(WidgetListener headerListener) {
        headerClickListener = new WeakReference<>(headerListener);
    }

    public synchronized void setItems(ArrayList<NewsDatabase.NewsEntry> itemsList) {
        // The caller's list itself is stored, not copied, so later changes such as addItems also
        // alter the caller's list.
        items = itemsList;
        notifyDataSetChanged();
    }

    public synchronized void updateItems(ArrayList<NewsDatabase.NewsEntry> entries) {
        boolean changed = false;
        for (NewsDatabase.NewsEntry entry : entries) {
            // Matching uses NewsEntry.equals; entries not already present are ignored rather than
            // added.
            int index = items.indexOf(entry);
            if (index >= 0) {
                items.set(index, entry);
                changed = true;
            }
        }

        if (changed) {
            notifyDataSetChanged();
        }
    }

    public synchronized void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public synchronized void toggleLike(VKApiPost post) {
        int pos = 0;
        for (NewsDatabase.NewsEntry entry : items) {
            if (entry.post.getPostId() == post.getPostId() && entry.post.getSourceId() == post.getSourceId()) {
                NewsDatabase.NewsEntry item = items.get(pos);
                // The like flag is flipped and the count moves with it: a like raises likes_count
                // by one, and an unlike lowers it by one.
                item.post.user_likes = !(item.post.user_likes);

                if (item.post.user_likes) {
                    item.post.likes_count++;
                } else {
                    item.post.likes_count--;
                }

                notifyItemChanged(pos + headerCount());
                break;
            }
            pos++;
        }
    }

    public synchronized void undoRepost(VKApiPost post) {
        // A null post is ignored. Otherwise the first matching post loses its reposted flag and
        // one repost from its count.
        if (post == null) {
            return;
        }

        int pos = 0;
        for (NewsDatabase.NewsEntry entry : items) {
            if (entry.post.getPostId() == post.getPostId() && entry.post.getSourceId() == post.getSourceId()) {
                VKApiPost item = items.get(pos).post;
                item.user_reposted = false;
                item.reposts_count--;

                notifyItemChanged(pos + headerCount());
                break;
            }
            pos++;
        }
    }

    public synchronized void setLikesCount(VKApiPost post, int count) {
        int pos = 0;
        for (NewsDatabase.NewsEntry entry : items) {
            if (entry.post.getPostId() == post.getPostId() && entry.post.getSourceId() == post.getSourceId()) {
                // Unlike toggleLike, the count is replaced outright and the like flag is left
                // unchanged.
                items.get(pos).post.likes_count = count;
                notifyItemChanged(pos + headerCount());
                break;
            }
            pos++;
        }
    }

    public synchronized void setRepostsCount(VKApiPost post, int count) {
        int pos = 0;
        for (NewsDatabase.NewsEntry entry : items) {
            if (entry.post.getPostId() == post.getPostId() && entry.post.getSourceId() == post.getSourceId()) {
                items.get(pos).post.reposts_count = count;
                notifyItemChanged(pos + headerCount());
                break;
            }
            pos++;
        }
    }
}
