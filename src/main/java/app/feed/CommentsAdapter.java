/*
 * Shows a flat, scrollable list of comments in an AdapterView, with an optional header row, a
 * "Load More" row and rows for top-level comments, replies and thread-expand links, each placed by
 * position. updateComments takes one page of comments at a time. It flattens each comment's
 * embedded replies into the list right after that comment, reverses the page for descending order
 * and stores the page's count as the total. getCount, getItemViewType, getItemId, getItem and
 * getView each work out the same position offsets from hasHeader, hasMoreComments and
 * isDescending, so these methods must stay in agreement. Row holders forward clicks to a weakly
 * held CommentListener, and the static bindComment fills a CommentHolder from one comment and its
 * author.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.view.CounterDrawable;
import com.welvevik.vkfree.ui.view.CustomImagesLayout;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiWikiPage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKCommentArray;

import app.image.ImageLoader;
import app.prefs.GeneralPrefs;
import app.util.MediaUtils;
import app.util.MessageText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying a list of comments
 */
public class CommentsAdapter extends BaseAdapter {

    /*
     * Interface to get callbacks from Click events for comments
     */
    public interface CommentListener extends PostActionsListener {
        /**
         * The expand row calls this with the parent comment whose thread was cut short, and with
         * that parent's author as looked up in the adapter's author map.
         */
        void onThreadExpand(VKApiComment comment, AuthorHolder author);

        void onAttachmentClick(VKApiComment comment, VKAttachments.VKDrawableAttachment vkDrawableAttachment);

        /**
         * Called for taps on a comment row or its message text, together with the LoadState the
         * adapter held when that row was last bound.
         */
        void onCommentClick(VKApiComment comment, LoadState loadState);

        /**
         * The offset passed is the number of counted comments already in the list, as returned by
         * countRootComments when the Load More row was bound.
         */
        void onLoadMore(int offset);
    }

    /*
     * Interface to provide the header view of the list of the comments
     */
    public interface HeaderProvider {
        /**
         * Called only when the header row has no recycled view to reuse; if it returns null,
         * getView falls back to an empty View.
         */
        View createHeaderView(ViewGroup parent);

        /**
         * Called on every bind of the header row, including rows that were just created.
         */
        void bindHeaderView(View view);

        /**
         * Read on every count and position calculation, so a change in its answer shifts every row
         * by one.
         */
        boolean isHeaderVisible();
    }

    // the list of the comments shown
    private List<VKApiComment> comments = new ArrayList<VKApiComment>();

    // Authors of the comments
    private SparseArray<AuthorHolder> authors = new SparseArray<AuthorHolder>();

    // the comment kept at the top of the list; when set, the replies are counted against the total
    private VKApiComment pinnedComment;

    // Context
    private Context context;

    // weak references for listener and headerProvider
    private WeakReference<CommentListener> listener;
    /**
     * Both references are weak, so the adapter does not keep the listener or provider alive; every
     * use checks get() for null and then skips the call or the header.
     */
    private WeakReference<HeaderProvider> headerProvider;

    /**
     * Resolved once, when the class loads, from the application context; bindComment uses it for
     * the like icon of comments the user has not liked.
     */
    private static int grayColor =
            TheApp.getAppContext().getResources().getColor(R.color.gray_bf);
    /**
     * Shared by all instances and overwritten by each constructor with its linkColor; bindComment
     * reads it for the icon of liked comments.
     */
    private static int likedColor;
    /**
     * Text colour for the like count of comments the user has not liked.
     */
    private int unlikedColor;

    private LayoutInflater inflater;
    // total number of comments
    private int totalCount;
    // load state passed to the comment holders
    private LoadState loadState;

    public CommentsAdapter(
            Context context,
            CommentListener listener,
            HeaderProvider headerProvider,
            int linkColor,
            int grayTextColor) {
        super();

        this.context = context;
        this.listener = new WeakReference<CommentListener>(listener);
        this.headerProvider = new WeakReference<HeaderProvider>(headerProvider);
        // One inflater is created from the given context and reused for every row; bindComment
        // also gets its context from it when loading images.
        inflater = LayoutInflater.from(context);

        unlikedColor = grayTextColor;
        likedColor = linkColor;
    }

    // number of the comments counted against the total: top level ones, or the replies when a pinned comment is set
    private int countRootComments() {
        if (comments == null) {
            return 0;
        }
        int count = 0;
        // Dummy expand rows are never counted. With no pinned comment, the list [A, r1, r2,
        // expand, B] gives 2, since only A and B have no parent. With a pinned comment set, the
        // replies r1 and r2 are counted instead.
        for (VKApiComment temp : comments) {
            if (!temp.mIsDummyLoadMoreItem && ((pinnedComment == null && !temp.hasParent())
                    || (pinnedComment != null && temp.hasParent()))) {
                count++;
            }
        }
        return count;
    }

    private boolean hasHeader() {
        HeaderProvider headerProvider = this.headerProvider != null ? this.headerProvider.get() : null;
        return (headerProvider != null && headerProvider.isHeaderVisible());
    }

    // whether not all comments are loaded yet
    private boolean hasMoreComments() {
        // Any difference from totalCount adds the Load More row. For example, a totalCount of 50
        // against 20 counted comments shows the button.
        return countRootComments() != totalCount;
    }

    // clear the list and clean resources
    public synchronized void clear() {
        // pinnedComment and loadState survive a clear; only the comments, the authors and the
        // total are reset.
        comments.clear();
        authors.clear();

        totalCount = 0;
        notifyDataSetChanged();
    }

    // remove comment from the list
    public void removeComment(int id) {
        // The same rule as countRootComments decides whether totalCount drops, so the
        // hasMoreComments comparison stays in step. The loop ends right after the removal, before
        // the for-each iterator is used again on the changed list. An unknown id changes nothing.
        int count = 0;
        for (VKApiComment item : comments) {
            if (item.id == id) {
                comments.remove(count);
                if ((pinnedComment == null && !item.hasParent())
                        || (pinnedComment != null && item.hasParent())) {
                    totalCount--;
                }
                notifyDataSetChanged();
                break;
            }
            count++;
        }
    }

    @Override
    public VKApiComment getItem(int position) {
        // Turns an adapter position into a list index by subtracting the header and a top Load
        // More row. With a header, descending order and more to load, position 2 maps to index 0.
        // Header and Load More positions, and anything out of range, give null.
        if (hasHeader()) {
            position--;
        }

        // "Load More" button at the top
        if (hasMoreComments() && isDescending()) {
            position--;
        }

        if (comments != null && position < comments.size() && position >= 0) {
            return comments.get(position);
        }
        return null;
    }

    // find a comment with specific id
    public VKApiComment findComment(int id) {
        // A linear search that returns the first entry with this id, looking at replies as well as
        // top-level comments.
        for (VKApiComment temp : comments) {
            if (temp.id == id) {
                return temp;
            }
        }
        return null;
    }

    // find an author for user id
    public AuthorHolder findAuthor(int userId) {
        // Keyed by the author ids merged in updateComments; returns null when no author was
        // supplied for that id.
        return authors.get(userId);
    }

    @Override
    public int getCount() {
        HeaderProvider headerProvider = this.headerProvider != null ? this.headerProvider.get() : null;
        // A visible header adds one row. For example, 10 list entries, a totalCount of 25 and a
        // visible header give 10 + 1 + 1 = 12 rows.
        int value = (headerProvider != null && headerProvider.isHeaderVisible()) ? 1 : 0;

        if (comments == null) {
            return value;
        }

        int count = comments.size();
        if (countRootComments() == totalCount) {
            // all comments downloaded
            return count + value;
        }

        // + "Load More" button
        return count + 1 + value;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for the header, Integer.MAX_VALUE for the Load More row and the comment's own
        // id for every other row. hasStableIds returning true relies on this mapping.
        if (hasHeader()) {
            // The header is always at the position "0"
            if (position == 0) {
                return 0;
            }

            if (position == 1 && hasMoreComments() && isDescending()) {
                return Integer.MAX_VALUE;
            }

            // In ascending order the Load More row is the last row rather than the one after the
            // header.
            if (position == getCount() - 1 && hasMoreComments() && !isDescending()) {
                return Integer.MAX_VALUE;
            }
        } else {
            // no header
            if (position == 0 && hasMoreComments() && isDescending()) {
                return Integer.MAX_VALUE;
            }

            if (position == getCount() - 1 && hasMoreComments() && !isDescending()) {
                return Integer.MAX_VALUE;
            }
        }

        // The index arithmetic here matches getItem, but it calls comments.get directly instead of
        // range-checking.
        int offset = hasHeader() ? 1 : 0;
        offset += (hasMoreComments() && isDescending()) ? 1 : 0;
        return comments.get(position - offset).id;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the header, 1 for Load More, 2 for a top-level comment, 3 for a reply and
        // 4 for a thread-expand row. getViewTypeCount must stay at least 5 to cover these values.
        if (hasHeader()) {
            // The header is always at the position "0"
            if (position == 0) {
                return 0;
            }
            // The "Load More" button is at the position "1"
            if (position == 1 && hasMoreComments() && isDescending()) {
                return 1;
            }
            // The "Load More" button is at the last position
            if (position == getCount() - 1 && hasMoreComments() && !isDescending()) {
                return 1;
            }
        } else {
            // The "Load More" button is at the position "0"
            if (position == 0 && hasMoreComments() && isDescending()) {
                return 1;
            }

            // The "Load More" button is at the last position
            if (position == getCount() - 1 && hasMoreComments() && !isDescending()) {
                return 1;
            }
        }

        // Header and Load More positions have already returned above, so this lookup is expected
        // to hit a list entry.
        VKApiComment comment = getItem(position);
        if (comment.mIsDummyLoadMoreItem) {
            // The Expand thread link
            return 4;
        }

        if (comment.hasParent()) {
            // the comment is a reply comment
            return 3;
        }

        // the comment is a regular comment
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled convertView always comes from the same view type, so its tag holds the holder
        // class that the matching case created.
        int type = getItemViewType(position);
        switch (type) {
            case 0: // The header is at the position "0"
            {
                HeaderProvider headerProvider = this.headerProvider != null ?
                        this.headerProvider.get() : null;

                if (rowView == null) {
                    if (headerProvider != null) {
                        rowView = headerProvider.createHeaderView(parent);
                    }

                    // Without a provider, or when it creates nothing, an empty View stands in so
                    // the header row still has a view to return.
                    if (rowView == null) {
                        rowView = new View(context);
                    }
                }

                if (headerProvider != null) {
                    headerProvider.bindHeaderView(rowView);
                }
            }
            break;

            case 1: // The "Load More" button
            {
                LoadMoreHolder loadMoreHolder;
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.list_item_comment_more, parent, false);
                    loadMoreHolder = new LoadMoreHolder(rowView, listener);
                    rowView.setTag(loadMoreHolder);
                } else {
                    loadMoreHolder = (LoadMoreHolder) rowView.getTag();
                }

                // For example, a totalCount of 250 with 30 loaded leaves 220, which is at least
                // 100, so the label names 100 out of 250. With 7 left, the plural string for 7 is
                // used instead.
                int count = countRootComments();
                int toBeLoaded = totalCount - count;

                // Becomes the offset handed to onLoadMore when the button is tapped.
                loadMoreHolder.position = count;
                if (toBeLoaded < 100) {
                    String text =
                            TheApp.getAppContext().getResources().getQuantityString(
                                    R.plurals.plural_load_more,
                                    toBeLoaded,
                                    toBeLoaded);
                    loadMoreHolder.loadMoreButton.setText(text.toUpperCase());
                } else {
                    String text =
                            TheApp.getAppContext().getString(R.string.label_load_more100, 100, totalCount);
                    loadMoreHolder.loadMoreButton.setText(text.toUpperCase());
                }
                // A recycled Load More row may still show its loading indicator from an earlier
                // tap, so each bind brings the button back.
                loadMoreHolder.loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreHolder.loadingView.setVisibility(View.GONE);
            }
            break;

            case 2: {
                CommentHolder commentHolder;
                if (rowView == null) {
                    rowView =
                            inflater
                                    .inflate(
                                            TheApp.isReaderVariant()
                                                    ? R.layout.list_item_comment_black
                                                    : R.layout.list_item_comment,
                                            parent,
                                            false);
                    commentHolder = new CommentHolder(rowView, listener);
                    rowView.setTag(commentHolder);
                } else {
                    commentHolder = (CommentHolder) rowView.getTag();
                }

                // The same header and top Load More offset that getItem uses.
                int offset = hasHeader() ? 1 : 0;

                if (hasMoreComments() && isDescending()) {
                    offset++;
                }

                VKApiComment comment = comments.get(position - offset);
                commentHolder.loadState = loadState;
                commentHolder.comment = comment;
                // The top separator shows only above the first list entry, and only while nothing
                // is left to load; in every other case it stays INVISIBLE so the layout keeps its
                // space.
                if (position - offset == 0 && !hasMoreComments()) {
                    commentHolder.topSeparator.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.topSeparator.setVisibility(View.INVISIBLE);
                }

                // this is hack to remove bottom separator at the end of the list
                boolean isLast = getCount() - 1 == position;
                bindComment(
                        commentHolder,
                        comment,
                        authors.get(comment.from_id),
                        isLast,
                        likedColor,
                        inflater,
                        unlikedColor);
            }
            break;

            // Same binding as for top-level comments, but with the thread layout used for replies.
            case 3: {
                CommentHolder commentHolder;
                if (rowView == null) {
                    rowView =
                            inflater
                                    .inflate(
                                            TheApp.isReaderVariant()
                                                    ? R.layout.list_item_comment_thread_black
                                                    : R.layout.list_item_comment_thread,
                                            parent,
                                            false);
                    commentHolder = new CommentHolder(rowView, listener);
                    rowView.setTag(commentHolder);
                } else {
                    commentHolder = (CommentHolder) rowView.getTag();
                }

                int offset = hasHeader() ? 1 : 0;
                if (hasMoreComments() && isDescending()) {
                    offset++;
                }

                VKApiComment comment = comments.get(position - offset);
                commentHolder.loadState = loadState;
                commentHolder.comment = comment;
                if (position - offset == 0 && !hasMoreComments()) {
                    commentHolder.topSeparator.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.topSeparator.setVisibility(View.INVISIBLE);
                }

                // this is hack to remove bottom separator at the end of the list
                boolean isLast = getCount() - 1 == position;
                bindComment(
                        commentHolder,
                        comment,
                        authors.get(comment.from_id),
                        isLast,
                        likedColor,
                        inflater,
                        unlikedColor);
            }
            break;

            case 4: // The Expand thread link
            {
                ExpandHolder holder;
                if (rowView == null) {
                    rowView =
                            inflater.inflate(R.layout.list_item_comment_expand, parent, false);
                    holder = new ExpandHolder(rowView, listener);
                    rowView.setTag(holder);
                } else {
                    holder = (ExpandHolder) rowView.getTag();
                }

                int offset = hasHeader() ? 1 : 0;
                if (hasMoreComments() && isDescending()) {
                    offset++;
                }

                // updateComments stores the parent comment as the only element of a dummy row's
                // thread, so the expand holder receives that parent and the parent's author.
                holder.comment = comments.get(position - offset).thread.get(0);
                holder.author = authors.get(holder.comment.from_id);
            }
            break;
        }

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public boolean hasStableIds() {
        // Row ids come from getItemId: comment ids, plus the fixed values 0 and Integer.MAX_VALUE
        // for the header and Load More rows.
        return true;
    }

    // whether the current user may delete comments
    public boolean canDelete() {
        // Each of the three permission checks answers false until setLoadState has supplied a
        // state.
        return loadState != null && loadState.canDelete();
    }

    // whether the current user may moderate comments
    public boolean canModerate() {
        return loadState != null && loadState.canModerate();
    }

    public boolean isAdmin() {
        return loadState != null && loadState.isAdmin();
    }

    /**
     * Update the load state of the adapter
     */
    public void setLoadState(LoadState loadState) {
        // Does not refresh the list; rows pick up the new state only when getView binds them
        // again.
        this.loadState = loadState;
    }

    // whether the comments should be sorted in descending order
    private boolean isDescending() {
        // The sort preference is read on every call, so changing it moves the Load More row and
        // shifts positions the next time the list is laid out.
        return TextUtils.equals(GeneralPrefs.getCommentsSort(), "desc");
    }

    /**
     * Update list of the comments with the given comments adding a new array or replacing with the new array
     *
     * @param newArray received comments
     * @param groups returned authors in the new array
     * @param replace whether to replace comments or add them to the end / beginning of the array
     */
    public synchronized void updateComments(
            VKCommentArray newArray, SparseArray<AuthorHolder> groups, boolean replace) {

        // Reverses the caller's array in place. Replies are inserted only after this step, so in
        // descending order each parent still comes before its own replies.
        if (isDescending()) {
            Collections.reverse(newArray);
        }

        if (replace) {
            comments.clear();
            authors.clear();
        }

        // Authors from later pages overwrite earlier entries with the same key.
        for (int i = 0; i < groups.size(); i++) {
            int key = groups.keyAt(i);
            AuthorHolder a = groups.get(key);
            authors.put(key, a);
        }

        boolean displayedFirst = false;
        if (pinnedComment != null) {
            // The pinned comment goes in only when the list is empty, at index 0 of the first
            // page, so setPinnedComment must be called before that page arrives.
            if (comments.size() == 0) {
                // Add the pinned comment to the top of the first page
                newArray.add(0, pinnedComment);
            } else if (isDescending()) {
                // remove the pinned comment in descending order at each new page, it is put back on top below
                comments.remove(0);
                displayedFirst = true;
            }
        }

        // newArray.size() is read on each pass because replies are inserted into the same array
        // during the loop.
        for (int i = 0; i < newArray.size(); i++) {
            VKApiComment temp = newArray.get(i);
            // the pinned comment's thread is the page itself
            if (temp.hasThread() && temp != pinnedComment) {
                // For example, a comment at i = 2 with three replies inserts them at 3, 4 and 5,
                // so k = 3 and i jumps to 5. The loop increment then moves to 6, the next original
                // item. The pinned comment is skipped because its replies arrive as the page
                // itself.
                int k = 0;
                for (VKApiComment comment : temp.thread) {
                    k++;
                    newArray.add(i + k, comment);
                }

                // When thread.count is above 3, a dummy expand row goes after the inserted
                // replies, and k grows so the loop skips that row as well.
                if (temp.thread.count > 3) {
                    k++;
                    VKApiComment threadLink = new VKApiComment();
                    threadLink.mIsDummyLoadMoreItem = true;
                    threadLink.thread = new VKCommentArray();
                    threadLink.thread.add(temp);
                    newArray.add(i + k, threadLink);
                }
                // skip the inserted replies
                i += k;
            }
        }

        // In descending order each new page is put before the rows already shown, and the pinned
        // comment is put back in front of it. In ascending order the page is appended.
        if (isDescending()) {
            comments.addAll(0, newArray);
            if (displayedFirst) {
                comments.add(0, pinnedComment);
            }
        } else {
            comments.addAll(newArray);
        }

        // totalCount is replaced by the value the latest page reports, not summed, and
        // hasMoreComments compares it against the counted rows.
        totalCount = newArray.getCount();
        notifyDataSetChanged();
    }

    public void setPinnedComment(VKApiComment pinnedComment) {
        // Does not refresh the list. The value takes effect in counting, in removeComment and in
        // the next updateComments.
        this.pinnedComment = pinnedComment;
    }

    //
    // ------------------------------------------------------------------
    // ViewHolders
    // ------------------------------------------------------------------
    //

    public static class CommentHolder implements View.OnClickListener {
        public View itemView;
        public TextView message;
        public ImageView avatar;
        public TextView authorName;
        public TextView time;
        public CustomImagesLayout images;
        public LinearLayout attachments;
        public TextView likes;
        public View topSeparator;
        public View separator;

        public VKApiComment comment;
        public LoadState loadState;

        private WeakReference<CommentListener> listener;

        /**
         * The item view is tagged with type 6 under view_type_post, so a tap on the row itself
         * leads to onCommentClick.
         */
        public CommentHolder(View v, WeakReference<CommentListener> listener) {
            itemView = v;
            itemView.setTag(R.id.view_type_post, 6);
            itemView.setOnClickListener(this);

            message = (TextView) v.findViewById(R.id.message);
            authorName = (TextView) v.findViewById(R.id.author_name);
            time = (TextView) v.findViewById(R.id.time);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            avatar.setOnClickListener(this);
            images = (CustomImagesLayout) v.findViewById(R.id.images);
            attachments = (LinearLayout) v.findViewById(R.id.list_attachments);
            likes = (TextView) v.findViewById(R.id.likes);
            separator = v.findViewById(R.id.separator);
            topSeparator = v.findViewById(R.id.top_separator);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            CommentListener listener = this.listener.get();
            if (listener == null) {
                return;
            }

            // Tags on the clicked view choose the action: a type code under view_type_post and its
            // argument under view_type_post_param.
            Object type = v.getTag(R.id.view_type_post);
            Object param = v.getTag(R.id.view_type_post_param);

            if (type != null && (Integer) type == 6) {
                listener.onCommentClick(comment, loadState);
                return;
            }

            int id = v.getId();
            // bindComment sets the author as the avatar's tag only for comments that are not
            // deleted and have a known author, so other avatar taps do nothing.
            if (id == R.id.avatar) {
                AuthorHolder author = (AuthorHolder) v.getTag();
                if (author != null) {
                    listener.onCommentOpen(author.userId, author.getDisplayName(), author.getAvatarUrl());
                }
            } else if (id == R.id.message) {
                // The message's tag is cleared before use, because by the time this runs the
                // recycled holder may already show another comment.
                String tag = (String) v.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    // reset it to not confuse the onClick below. The View holder to whom the
                    // v belongs to can be used by another item by the time the onClick called
                    v.setTag(null);

                    // A tag starting with "http" is opened as a photo. Otherwise
                    // MessageText.findEntryValue maps it to a user id, where 0 means no match.
                    // Either miss falls through to onCommentClick.
                    if (tag.startsWith("http")) {
                        listener.onPhotoOpen(tag, tag, false);
                        return;
                    }

                    int userId = MessageText.findEntryValue(comment.text, tag);
                    if (userId != 0) {
                        listener.onCommentOpen(userId, null, null);
                        return;
                    }
                }

                listener.onCommentClick(comment, loadState);
            } else if (id == R.id.attach) {
                if (type != null) {
                    switch ((Integer) type) {
                        case 100:
                            listener.onPhotoOpen((String) param, (String) param, false);
                            break;

                        case 101:
                            listener.onDocumentOpen((VKApiDocument) param);
                            break;

                        // The argument must split on spaces into exactly two parts. For example,
                        // "a b" calls onVideoOpen(null, "a", "b"); any other number of parts does
                        // nothing.
                        case 102:
                            String[] s = ((String) param).split(" ");
                            if (s.length == 2) {
                                listener.onVideoOpen(null, s[0], s[1]);
                            }
                            break;

                        case 103:
                            VKApiLink link = (VKApiLink) param;
                            listener.onPhotoOpen(link.title, link.url, false);
                            break;

                        case 104:
                            VKApiWikiPage page = (VKApiWikiPage) param;
                            listener.onPhotoOpen(page.title, page.view_url, false);
                            break;

                        case 105:
                            listener.onTagOpen((String) param);
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // Views with no type tag open the comment. Types 2, 3, 4 and 0 open a URL, a
                // document, an attachment or a tag, and any other type is ignored.
                if (type == null) {
                    listener.onCommentClick(comment, loadState);
                } else if ((Integer) type == 2) {
                    listener.onUrlOpen((String) param, null);
                } else if ((Integer) type == 3) {
                    listener.onDocumentOpen((VKApiDocument) param);
                } else if ((Integer) type == 4) {
                    listener.onAttachmentClick(comment, (VKAttachments.VKDrawableAttachment) param);
                } else if ((Integer) type == 0) {
                    listener.onTagOpen((String) param);
                }
            }
        }
    }

    /**
     * getView sets comment and author on every bind, and a tap on the row passes both to
     * onThreadExpand.
     */
    public static class ExpandHolder implements View.OnClickListener {
        public View itemView;
        public AuthorHolder author;
        public VKApiComment comment;

        private WeakReference<CommentListener> listener;

        public ExpandHolder(View v, WeakReference<CommentListener> listener) {
            itemView = v;

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            CommentListener listener = this.listener.get();
            if (listener == null) {
                return;
            }

            listener.onThreadExpand(comment, author);
        }
    }

    /**
     * position is set by getView on each bind and passed to onLoadMore as the offset to load from.
     */
    public static class LoadMoreHolder implements View.OnClickListener {
        public TextView loadMoreButton;
        public View loadingView;
        public int position;

        private WeakReference<CommentListener> listener;

        public LoadMoreHolder(View v, WeakReference<CommentListener> listener) {
            loadMoreButton = (TextView) v.findViewById(R.id.text);
            loadingView = v.findViewById(R.id.loading);
            loadMoreButton.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            CommentListener listener = this.listener.get();
            if (listener == null) {
                return;
            }

            // The button is swapped for the loading view before the request goes out; getView
            // swaps them back on the next bind.
            loadMoreButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            listener.onLoadMore(position);
        }
    }

    /**
     * Binds the comment into the comment view holder
     */
    public static void bindComment(
            CommentHolder holder,
            VKApiComment comment,
            AuthorHolder author,
            boolean isLast,
            int likedColor,
            LayoutInflater inflater,
            int unlikedColor) {
        // Overwrites the model's text and text_unwrap with the deleted label, so the comment
        // object keeps that label from then on.
        if (comment.deleted) {
            comment.text_unwrap =
                    comment.text =
                            TheApp.getAppContext().getString(R.string.label_comment_deleted);
        }

        // Emptiness is checked on text while text_unwrap is what gets displayed.
        // LinkMovementMethod makes spans clickable, and other taps reach the holder with the
        // message id.
        if (TextUtils.isEmpty(comment.text)) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(comment.text_unwrap);
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
            holder.message.setOnClickListener(holder);
        }

        // A recycled holder may still carry the previous author, so the tag is reset. It stays
        // null for deleted comments and for comments with no known author.
        holder.avatar.setTag(null);

        // Deleted comments get a fixed remote placeholder avatar and no author name.
        if (comment.deleted) {
            ImageLoader.with(inflater.getContext())
                    .load("https://vk.ru/images/wall/deleted_avatar_50.png", holder.avatar,
                            R.drawable.person_image_empty_small_svg);
            holder.authorName.setVisibility(View.GONE);
        } else if (author != null) {
            holder.authorName.setVisibility(View.VISIBLE);
            holder.authorName.setText(author.getDisplayName());

            holder.avatar.setTag(author);
            String url = author.getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.with(inflater.getContext()).load(url, holder.avatar, R.drawable.person_image_empty_small_svg);
            }
        }

        // Both containers are hidden first, so a recycled row does not keep another comment's
        // attachments when this comment has none.
        holder.attachments.setVisibility(View.GONE);
        holder.images.setVisibility(View.GONE);

        // Converts seconds to milliseconds. The long literal forces long arithmetic, since any
        // value above about 2,147,483 seconds would overflow int once multiplied by 1000.
        long millis = comment.date * 1000l;
        String time =
                MediaUtils
                        .getRelativeTimeString(
                                millis,
                                TheApp.getAdjustedTimeFor(millis),
                                DateUtils.SECOND_IN_MILLIS)
                        .toString();
        holder.time.setText(time);

        VKAttachments attachments = comment.attachments;
        if (attachments != null) {
            PostAttachmentViews.addPostAttachments(
                    inflater,
                    holder,
                    null,
                    null,
                    attachments,
                    holder.attachments,
                    holder.images,
                    false);
        }

        // The like counter appears only for a positive count. A liked comment gets the given text
        // colour with the static likedColor icon; otherwise the unliked text colour is used with
        // grayColor for the icon.
        if (comment.likes > 0) {
            holder.likes.setVisibility(View.VISIBLE);
            holder.likes.setText(String.valueOf(comment.likes));
            if (comment.user_likes) {
                holder.likes.setTextColor(likedColor);
                holder.likes
                        .setCompoundDrawablesWithIntrinsicBounds(
                                new CounterDrawable(CommentsAdapter.likedColor, CommentsAdapter.likedColor,
                                        R.drawable.ic_like_c_svg),
                                null,
                                null,
                                null);
            } else {
                holder.likes.setTextColor(unlikedColor);
                holder.likes
                        .setCompoundDrawablesWithIntrinsicBounds(
                                new CounterDrawable(grayColor, grayColor, R.drawable.ic_like_c_svg),
                                null,
                                null,
                                null);
            }
        } else {
            holder.likes.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the separator's space in the last row's layout.
        holder.separator.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
    }
}
