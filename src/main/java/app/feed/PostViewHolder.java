/*
 * Binds one feed post's row: the constructor looks up the child views, registers itself as their
 * click listener, prepares two popup menus and an embedded comment holder, and refreshes icons and
 * colors that are static and so shared by every holder. The post, authors and permission fields
 * are package-private and are only read here, so they must be filled before clicks arrive. onClick
 * either sets up and shows a popup, expands the post text, or turns the clicked view id and its
 * tags into an AdTracker event plus one call on the weakly held PostActionsListener.
 * onMenuItemClick turns popup item ids into listener calls.
 */
package app.feed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ads.vk.AdTracker;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.view.CounterDrawable;
import com.welvevik.vkfree.ui.view.CustomImagesLayout;
import app.util.ClipboardUtils;
import app.util.MessageText;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiWikiPage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.util.VKUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves as both the view click listener and the popup item listener for its row, so
 * every interaction in the row passes through onClick or onMenuItemClick.
 */
public class PostViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Shared by all holders; it is built once, by the first constructor that finds it null, using
     * that call's active color, and is never rebuilt.
     */
    private static CounterDrawable commentIcon;
    /**
     * Evaluated when the class loads, so the app context must already exist at that point; it is
     * the inactive tint for like and repost icons.
     */
    private static int grayColor = TheApp.getAppContext().getResources().getColor(R.color.gray_bf);
    /**
     * Written by every constructor call, so all holders and the static icon helpers use the color
     * passed most recently.
     */
    private static int activeColor;
    /**
     * Style given to the previous constructor call; a different newStyle makes the constructor
     * rebuild viewIcon.
     */
    private static int lastStyle;
    public TextView   comments;
    public LinearLayout liked;
    public TextView   commentsLabel;
    /**
     * The row's post; onClick reads it on most paths, and the like and repost paths change its
     * flags and counters in place.
     */
    VKApiPost         post;
    /**
     * Author lookup keyed by owner or signer id; a negative id selects the group tracking action
     * and a non-negative one the user action.
     */
    HashMap<Integer, AuthorHolder> authors;
    TextView          authorName;
    TextView          date;
    ImageView         avatar;
    TextView          textView;
    TextView          reposts;
    TextView          likes;
    ImageView         moreMenuButton;
    LinearLayout      attachments;
    /**
     * Null when the layout has no comment_layout view; the reply-thread checks in onClick then
     * fail and the post itself opens.
     */
    CommentsAdapter.CommentHolder commentHolder;
    TextView          signature;
    TextView          expandText;
    LinearLayout      pollLayout;
    CustomImagesLayout images;
    LinearLayout      repostsContent;
    View              repostMore;
    View              adSeparator;
    TextView          adLabel;
    static CounterDrawable viewIcon;
    /**
     * Held weakly so the row does not keep the listener alive; both handlers do nothing that needs
     * it once it is null or cleared.
     */
    protected WeakReference<PostActionsListener> listener;
    private PopupMenu morePopup;
    private PopupMenu repostPopup;
    /**
     * Title of the pin item as inflated; the menu is reused between shows, so onClick restores
     * this after showing the unpin label.
     */
    private CharSequence pinTitle;
    private int       style;

    /**
     * Read each time the more menu opens; unsubscribable takes priority and hides report, delete
     * and edit whatever owned and canEdit say.
     */
    boolean owned;
    boolean canEdit;
    boolean unsubscribable;
    boolean canHide;
    String  label;

    /**
     * Callbacks for the embedded comment holder: every callback is a no-op except a comment click,
     * and every query method answers false.
     */
    private CommentsAdapter.CommentListener callbacks = new CommentsAdapter.CommentListener() {
        @Override
        public void onAttachmentClick(final VKApiComment commentData,
                                      final VKAttachments.VKDrawableAttachment attachment) {
            // ignore
        }

        @Override
        public void onVoteAdded(final AddVoteCommand.VoteHolder voteHolder,
                                final boolean isCloseable,
                                final ArrayList<Long> ids) {
            // ignore
        }

        @Override
        public void onPostLike(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostRepostAll(final VKApiPost post,
                                    final HashMap<Integer, AuthorHolder> authors,
                                    final boolean fromComments) {
            // ignore
        }

        @Override
        public void onDocumentOpen(final VKApiDocument doc) {
            // ignore
        }

        @Override
        public void onMarketOpen(final VKApiMarket item) {
            // ignore
        }

        @Override
        public void onAlbumOpen(final VKApiPhotoAlbum photoAlbum) {
            // ignore
        }

        @Override
        public void onUrlOpen(final String url, final String ownerId) {
            // ignore
        }

        @Override
        public void onTagOpen(final String tag) {
            // ignore
        }

        @Override
        public void onPhotoOpen(final String caption,
                                final String urlSmall,
                                final boolean isAuthorAdmin) {
            // ignore
        }

        @Override
        public void onVideoOpen(final String videoId,
                                final String ownerId,
                                final String url) {
            // ignore
        }

        @Override
        public void onCommentReply(final VKApiPost post,
                                   final HashMap<Integer, AuthorHolder> authors,
                                   final VKApiComment comment) {
            // ignore
        }

        @Override
        public void onThreadExpand(final VKApiComment comment,
                                   final AuthorHolder holder) {
            // ignore
        }

        @Override
        public void onCommentOpen(final int ownerId,
                                  final String screenName,
                                  final String avatarUrl) {
            // ignore
        }

        @Override
        public void onRefresh() {
            // ignore
        }

        @Override
        public void onPostRestore(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostReport(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostDelete(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostShare(final VKApiPost post) {
            // ignore
        }

        @Override
        public void onHashtagOpen(final String tag) {
            // ignore
        }

        @Override
        public void onLoadMore(final int position) {
            // ignore
        }

        @Override
        public void onPostEdit(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostUnlike(final int position, final VKApiPost post) {
            // ignore
        }

        @Override
        public void onPostComment(final VKApiPost post) {
            // ignore
        }

        @Override
        public void onAttachmentOpen(final VKApiPost post,
                                     final VKAttachments.VKDrawableAttachment attach) {
            // ignore
        }

        @Override
        public void onCommentClick(final VKApiComment comment,
                                   final LoadState loadState) {
            // A tap on the embedded comment is handled as a tap on the post text, so it follows
            // the text path in onClick, including its reply-thread check.
            PostViewHolder.this.onClick(textView);
        }

        @Override
        public boolean isPostPinned(final VKApiPost post) {
            return false;
        }

        @Override
        public boolean isPostLiked(final VKApiPost post) {
            return false;
        }

        @Override
        public boolean isPostHidden(final VKApiPost post) {
            return false;
        }

        @Override
        public boolean isPostFavorite(final VKApiPost post) {
            return false;
        }

        @Override
        public boolean isPostSaved(final VKApiPost post) {
            return false;
        }
    };

    /**
     * color becomes the shared active color and newStyle the view-icon style. The avatar,
     * more_menu, reposts, likes, signature, list_attachments and images views are used without
     * null checks, so the layout must contain them, while comments, comments_label, liked,
     * expand_text and comment_layout may be absent.
     */
    public PostViewHolder(final View itemView,
                          final int color,
                          final int newStyle) {
        super(itemView);

        // The whole row is clickable too; its id reaches the default case of onClick, which opens
        // the post or its comment thread.
        itemView.setOnClickListener(this);

        textView = (TextView) itemView.findViewById(R.id.text);
        authorName = (TextView) itemView.findViewById(R.id.author_name);
        date = (TextView) itemView.findViewById(R.id.date);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        moreMenuButton = (ImageView) itemView.findViewById(R.id.more_menu);
        expandText = (TextView) itemView.findViewById(R.id.expand_text);

        commentsLabel = (TextView) itemView.findViewById(R.id.comments_label);
        if (commentsLabel != null) {
            commentsLabel.setOnClickListener(this);
        }

        comments = (TextView) itemView.findViewById(R.id.comments);
        if (comments != null) {
            comments.setOnClickListener(this);
        }

        reposts = (TextView) itemView.findViewById(R.id.reposts);
        reposts.setOnClickListener(this);

        likes = (TextView) itemView.findViewById(R.id.likes);
        likes.setOnClickListener(this);

        moreMenuButton.setOnClickListener(this);

        repostMore = itemView.findViewById(R.id.repost_more);

        attachments = (LinearLayout) itemView.findViewById(R.id.list_attachments);
        pollLayout = (LinearLayout) itemView.findViewById(R.id.poll_layout);
        images = (CustomImagesLayout) itemView.findViewById(R.id.images);
        repostsContent = (LinearLayout) itemView.findViewById(R.id.reposts_content);

        // The more menu is inflated once here and only has item visibility and titles changed
        // later, in onClick.
        morePopup = new PopupMenu(moreMenuButton.getContext(), moreMenuButton);
        morePopup.getMenuInflater().inflate(R.menu.news_popup, morePopup.getMenu());
        morePopup.setOnMenuItemClickListener(this);
        // Captured before the menu is first shown, so onClick can switch back from the unpin label
        // to this title.
        pinTitle = morePopup.getMenu().findItem(R.id.more_pin).getTitle();

        // Anchored to the reposts counter so the repost menu opens at that view.
        repostPopup = new PopupMenu(reposts.getContext(), reposts);
        repostPopup.getMenuInflater().inflate(R.menu.repost_popup, repostPopup.getMenu());
        repostPopup.setOnMenuItemClickListener(this);

        signature = (TextView) itemView.findViewById(R.id.signature);
        signature.setOnClickListener(this);

        liked = (LinearLayout) itemView.findViewById(R.id.liked);
        if (liked != null) {
            liked.setOnClickListener(this);
        }

        if (expandText != null) {
            expandText.setOnClickListener(this);
        }

        // Kept per holder and passed as both color arguments of the view icon below.
        style = newStyle;
        // Static write: it changes the active color that existing holders use from now on as well.
        activeColor = color;

        if (comments != null) {
            comments.setTextColor(TheApp.getAppContext().getResources().getColor(R.color.gray_bf));
        }
        // Only the first constructor builds this icon; later calls with another color keep the
        // first one.
        if (commentIcon == null) {
            commentIcon = new CounterDrawable(
                    TheApp.getAppContext().getResources().getColor(R.color.gray_bf),
                    activeColor,
                    R.drawable.ic_comments);
        }

        // Rebuilt only when the style differs from the previous constructor call, so holders made
        // with the same style keep sharing one drawable.
        if (viewIcon == null || newStyle != lastStyle) {
            viewIcon = new CounterDrawable(style, style, R.drawable.ic_views_svg);
        }

        lastStyle = newStyle;

        // Only the children present now get the listener; children added to images or attachments
        // later need it set elsewhere.
        final int numImages = images.getChildCount();
        for (int i = 0; i < numImages; i++) {
            images.getChildAt(i).setOnClickListener(this);
        }
        final int numAttachments = attachments.getChildCount();
        for (int i = 0; i < numAttachments; i++) {
            attachments.getChildAt(i).setOnClickListener(this);
        }

        // подготавливаем комменты
        View v = itemView.findViewById(R.id.comment_layout);
        if (v != null) {
            // callbacks is a field of this holder, so the weak reference stays reachable as long
            // as the holder is.
            commentHolder = new CommentsAdapter.CommentHolder(v, new WeakReference<>(callbacks));
            v.setOnClickListener(this);
        }

        // The comment icon goes on the right side only in the special UI; otherwise the comments
        // view keeps whatever drawable the layout gives it.
        if (comments != null && TheApp.isSpecialUi()) {
            comments.setCompoundDrawablesWithIntrinsicBounds(null, null, commentIcon, null);
        }

        // ads
        adSeparator = itemView.findViewById(R.id.ad_separator);
        adLabel = (TextView) itemView.findViewById(R.id.ad_label);
    }

    /**
     * The activeColor parameter only sets the text color; the drawable always uses the static
     * shared color, with its two color arguments swapped between the active and inactive states. A
     * new drawable is allocated on each call.
     */
    public static void setLikeIconState(final boolean active,
                                        final TextView view,
                                        final int activeColor) {
        if (active) {
            applyIcon(view, activeColor,
                    new CounterDrawable(PostViewHolder.activeColor, grayColor,
                            R.drawable.ic_like));
        } else {
            applyIcon(view, grayColor,
                    new CounterDrawable(grayColor, PostViewHolder.activeColor,
                            R.drawable.ic_like));
        }
    }

    /**
     * Same scheme as setLikeIconState, with the repost drawable.
     */
    public static void setRepostIconState(final boolean active,
                                          final TextView view,
                                          final int activeColor) {
        if (active) {
            applyIcon(view, activeColor,
                    new CounterDrawable(PostViewHolder.activeColor, grayColor,
                            R.drawable.ic_repost));
        } else {
            applyIcon(view, grayColor,
                    new CounterDrawable(grayColor, PostViewHolder.activeColor,
                            R.drawable.ic_repost));
        }
    }

    /**
     * The special UI puts the icon to the right of the text; otherwise it goes to the left.
     */
    private static void applyIcon(final TextView view,
                                  final int activeColor,
                                  final Drawable icon) {
        view.setTextColor(activeColor);
        if (TheApp.isSpecialUi()) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    /**
     * Passing null clears the listener, after which clicks and menu picks that need a listener do
     * nothing.
     */
    public void setListener(final PostActionsListener listener) {
        this.listener = (listener != null) ? new WeakReference<>(listener)
                : null;
    }

    /**
     * Passes the static active color, so the color from the most recent constructor call applies.
     */
    public void setLikeHighlight(final boolean active) {
        setLikeIconState(active, likes, activeColor);
    }

    public void setRepostHighlight(final boolean active) {
        setRepostIconState(active, reposts, activeColor);
    }

    /**
     * The more_menu, expand_text and reposts ids are handled without a listener and return early.
     * Every other id needs a live listener and is dispatched by id, and views without a dedicated
     * case dispatch by the kind tag they carry.
     */
    @Override
    public void onClick(final View view) {
        AdTracker tracker = AdTracker.INSTANCE;
        if (view.getId() == R.id.more_menu) {
            // Bookmark items show only for post type 0, and then exactly one of them: add when
            // is_favorite is false, remove when it is true.
            if (post.getPostType() == 0)
            {
                morePopup.getMenu()
                        .findItem(R.id.more_bookmark_add)
                        .setVisible(!post.is_favorite);
                morePopup.getMenu()
                        .findItem(R.id.more_bookmark_remove)
                        .setVisible(post.is_favorite);
            } else {
                morePopup.getMenu()
                        .findItem(R.id.more_bookmark_add)
                        .setVisible(false);
                morePopup.getMenu()
                        .findItem(R.id.more_bookmark_remove)
                        .setVisible(false);
            }

            if (unsubscribable) {
                morePopup.getMenu()
                        .findItem(R.id.more_report)
                        .setVisible(false);
                morePopup.getMenu()
                        .findItem(R.id.more_delete)
                        .setVisible(false);
                morePopup.getMenu()
                        .findItem(R.id.more_edit)
                        .setVisible(false);
                morePopup.getMenu()
                        .findItem(R.id.more_unsubscribe)
                        .setVisible(true);
            } else {
                morePopup.getMenu()
                        .findItem(R.id.more_report)
                        .setVisible(!owned);
                morePopup.getMenu()
                        .findItem(R.id.more_delete)
                        .setVisible(owned);
                morePopup.getMenu()
                        .findItem(R.id.more_edit)
                        .setVisible(canEdit);
                morePopup.getMenu()
                        .findItem(R.id.more_unsubscribe)
                        .setVisible(false);
            }

            // Pin is visible only when the post allows pinning; the title switches to the unpin
            // string for a pinned post and back to the captured title otherwise.
            morePopup.getMenu()
                    .findItem(R.id.more_pin)
                    .setVisible(post != null && post.can_pin);
            morePopup.getMenu()
                    .findItem(R.id.more_pin)
                    .setTitle(post != null && post.is_pinned
                            ? TheApp.getAppContext().getString(R.string.menu_label_unpin)
                            : pinTitle);

            morePopup.getMenu()
                    .findItem(R.id.more_hide)
                    .setVisible(canHide);

            // Copy link is hidden for ad posts.
            morePopup.getMenu()
                    .findItem(R.id.more_copy_link)
                    .setVisible(post == null || !post.isAd());

            morePopup.show();
            return;
        } else if (view.getId() == R.id.expand_text) {

            // Chooses which text to show. With one repost level it shows the reposted post's text;
            // with exactly two it shows the second entry's text, but only if that entry has
            // attachments. Example: copy_history of size 2 whose second entry has zero attachments
            // sets copyPost to null, so the text stays as it is.
            tracker.trackEvent(AdTracker.AdAction.ACTION_EXPAND, post);
            VKApiPost copyPost = post;

            if (post.copy_history != null && post.copy_history.size() > 0) {
                copyPost = post.copy_history.get(0);
                if (post.copy_history.size() == 2) {
                    copyPost = post.copy_history.get(1);
                    if (copyPost.attachments == null || copyPost.attachments.size() == 0) {
                        copyPost = null;
                    }
                }
            }

            if (copyPost != null) {
                this.textView.setText(VKUtil.unwrapMentions(copyPost.text));
            }
            // The expand button hides itself even when no text was replaced.
            view.setVisibility(View.GONE);

            return;
        } else if (view.getId() == R.id.reposts) {
            // Wall and group reposts are offered only when the post's author is the wall owner;
            // otherwise both items are hidden.
            if (post.from_id != post.owner_id) {
                repostPopup.getMenu()
                        .findItem(R.id.repost_wall)
                        .setVisible(false);
                repostPopup.getMenu()
                        .findItem(R.id.repost_group)
                        .setVisible(false);
            } else {
                AuthorHolder a = authors.get(post.getSourceId());
                repostPopup.getMenu()
                        .findItem(R.id.repost_wall)
                        .setVisible(post.can_publish);
                // A positive closedLevel on the source author hides group reposting; a missing
                // author entry leaves it visible.
                if (a != null && a.closedLevel > 0) {
                    // закрытый паблик
                    repostPopup.getMenu()
                            .findItem(R.id.repost_group)
                            .setVisible(false);
                } else {
                    repostPopup.getMenu()
                            .findItem(R.id.repost_group)
                            .setVisible(true);
                }
            }
            repostPopup.show();
            return;
        }

        if (listener != null) {
            PostActionsListener listener = this.listener.get();
            if (listener != null) {
                // Generic children carry their kind and payload as keyed tags; either may be null.
                Object ptype = view.getTag(R.id.view_type_post);
                Object param = view.getTag(R.id.view_type_post_param);
                switch (view.getId()) {
                    case R.id.avatar: {
                        // Takes the first nonzero id among from_id, source_id and owner_id.
                        // Example: from_id 0 and source_id -15 give -15, which is tracked as a
                        // group open.
                        int ownerId = post.from_id;
                        if (ownerId == 0) {
                            ownerId = post.source_id;
                        }
                        if (ownerId == 0) {
                            ownerId = post.owner_id;
                        }
                        String name = null;
                        String avatar = null;
                        // Name and avatar stay null when authors is null or has no entry, and are
                        // passed on as null.
                        if (authors != null) {
                            AuthorHolder h = authors.get(ownerId);
                            if (h != null) {
                                name = h.getDisplayName();
                                avatar = h.getAvatarUrl();
                            }
                        }
                        tracker.sendTrackingEvent((ownerId < 0) ?
                                        AdTracker.AdAction.ACTION_OPEN_GROUP :
                                        AdTracker.AdAction.ACTION_OPEN_USER,
                                post, null, ownerId);
                        listener.onCommentOpen(ownerId, name, avatar);
                    }
                    break;
                    case R.id.signature: {
                        // Uses the signer id as it is, with no fallback, so a zero signer id is
                        // passed on unchanged.
                        int signerId = post.signer_id;
                        String name = null;
                        String avatar = null;
                        if (authors != null) {
                            AuthorHolder h = authors.get(signerId);
                            if (h != null) {
                                name = h.getDisplayName();
                                avatar = h.getAvatarUrl();
                            }
                        }
                        tracker.sendTrackingEvent((signerId < 0) ?
                                        AdTracker.AdAction.ACTION_OPEN_GROUP :
                                        AdTracker.AdAction.ACTION_OPEN_USER,
                                post, null, signerId);
                        listener.onCommentOpen(signerId, name, avatar);
                    }
                    break;
                    case R.id.liked: {
                        // The liked view only asks the listener to refresh.
                        listener.onRefresh();
                    }
                    break;
                    case R.id.comments:
                    case R.id.comments_label: {
                        tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN, post);
                        // true marks an open from the comments counter; the text and default paths
                        // pass false.
                        listener.onPostRepostAll(post, authors, true);
                    }
                    break;
                    case R.id.likes: {
                        // The like toggle runs only when isPostPinned returns true. It then flips
                        // user_likes and changes the count locally: a post at 10 that is not liked
                        // becomes 11 and liked, and a second tap returns it to 10.
                        if (!listener.isPostPinned(post)) {
                            return;
                        }

                        post.user_likes = !post.user_likes;
                        if (post.user_likes) {
                            post.likes_count++;
                        } else {
                            post.likes_count--;
                        }
                        likes.setText(String.valueOf(post.likes_count));

                        setLikeHighlight(post.user_likes);
                    }
                    break;
                    case R.id.text:
                    case R.id.text_repost: {

                        // Same repost selection as text expansion, except that a history of size 2
                        // always takes the second entry, without checking attachments.
                        VKApiPost srcPost = post;
                        if (post.copy_history != null) {
                            if (post.copy_history.size() == 2) {
                                srcPost = post.copy_history.get(1);
                            } else if (post.copy_history.size() > 0) {
                                srcPost = post.copy_history.get(0);
                            }
                        }

                        // The link URL is read from the view's unkeyed tag; clearing it means a
                        // later tap with no new tag is not taken as the same link again.
                        final String url = (String) view.getTag();
                        if (!TextUtils.isEmpty(url)) {
                            view.setTag(null);
                            // A nonzero result is used as a profile id. A negative id builds a
                            // club path and a positive one an id path, each from the absolute
                            // value, so -42 is tracked as vk.ru/club42.
                            final int linkId =
                                    MessageText.findEntryValue(srcPost.text,
                                            url);
                            if (linkId != 0) {
                                tracker.trackEventWithLink(AdTracker.AdAction.ACTION_LINK_CLICK,
                                        post,
                                        ((linkId < 0) ? "vk.ru/club" :
                                                "vk.ru/id") + Math.abs(linkId));
                                listener.onCommentOpen(linkId, null, null);
                                return;
                            } else {
                                String realUrl = url;
                                if (!url.startsWith("http") && !url.startsWith(
                                        "#")) {
                                    realUrl = "http://" + realUrl;
                                }

                                if (realUrl.startsWith("http") ||
                                        realUrl.startsWith("#")) {
                                    tracker.trackEventWithLink(AdTracker.AdAction.ACTION_LINK_CLICK, post, url);
                                    listener.onPhotoOpen(realUrl, realUrl, false);
                                    return;
                                }
                            }
                        }

                        // When isPostSaved returns true for the source post, the tap ends here
                        // without opening anything.
                        if (listener.isPostSaved(srcPost)) {
                            return;
                        }

                        // When the embedded comment has replies, the tap opens its reply thread
                        // instead of the post.
                        if (commentHolder != null &&
                                commentHolder.comment != null &&
                                commentHolder.comment.thread != null &&
                                commentHolder.comment.thread.count > 0) {
                            listener.onCommentReply(post,
                                    authors,
                                    commentHolder.comment);
                            return;
                        }
                        tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN, post);
                        listener.onPostRepostAll(post, authors, false);
                    }
                    break;
                    case R.id.market:
                        // The payload tag must hold the type that the cast expects, or the cast
                        // throws.
                        listener.onMarketOpen((VKApiMarket) param);
                        return;
                    case R.id.vote_bar:
                        listener.onVoteAdded((AddVoteCommand.VoteHolder) param, true, null);
                        return;
                    case R.id.btn_vote:
                        // The kind tag decides how the vote is sent; a null tag or an unknown kind
                        // ends the click without a listener call.
                        if (ptype != null) {
                            AddVoteCommand.VoteHolder holder;
                            switch ((Integer) ptype) {
                                case 7:
                                    holder = (AddVoteCommand.VoteHolder) param;
                                    listener.onVoteAdded(holder, false, null);
                                    return;
                                case 8:
                                    // Collects the answer id of every checked checkbox in the poll
                                    // rows, in row order, and passes on the holder of the last
                                    // checked one. With no box checked, holder stays null and
                                    // nothing is sent.
                                    ArrayList<Long> ids = new ArrayList<>();
                                    holder = null;
                                    for (int i = 0; i < pollLayout.getChildCount(); i++) {
                                        View v = pollLayout.getChildAt(i);
                                        if (v instanceof LinearLayout) {
                                            AppCompatCheckBox cb =
                                                    (AppCompatCheckBox) v
                                                            .findViewById(
                                                                    R.id.checkbox_answer);
                                            if (cb != null && cb.isChecked()) {
                                                holder =
                                                        (AddVoteCommand.VoteHolder) cb
                                                                .getTag(
                                                                        R.id.view_type_post_param);
                                                ids.add(Long.valueOf(holder.answerId));
                                            }
                                        }
                                    }

                                    if (holder != null) {
                                        listener.onVoteAdded(holder, false, ids);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.id.attach:
                        if (ptype != null) {
                            String[] parts;
                            switch ((Integer) ptype) {
                                case 100:
                                    tracker.trackEvent(AdTracker.AdAction.ACTION_AUDIO_START,
                                            post);
                                    listener.onHashtagOpen((String) param);
                                    return;
                                case 101:
                                    listener.onDocumentOpen((VKApiDocument) param);
                                    return;
                                case 102:
                                    // The payload must be two space-separated parts, passed as the
                                    // owner and url arguments of onVideoOpen; any other count of
                                    // parts ends the click without a call.
                                    parts = ((String) param).split(" ");
                                    if (parts.length == 2) {
                                        listener.onVideoOpen(null, parts[0], parts[1]);
                                        return;
                                    }
                                    break;
                                case 103:
                                    VKApiLink link = (VKApiLink) param;
                                    tracker.trackEventWithLink(AdTracker.AdAction.ACTION_ATTACHED_LINK_CLICK, post, link.url);
                                    listener.onPhotoOpen(link.title, link.url, false);
                                    return;
                                case 104:
                                    tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN_WIKI, post);
                                    VKApiWikiPage page = (VKApiWikiPage) param;
                                    listener.onPhotoOpen(page.title,
                                            page.view_url,
                                            false);
                                    return;
                                case 105:
                                    listener.onTagOpen((String) param);
                                    return;
                                // Any attach kind not listed opens the post.
                                default:
                                    tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN, post);
                                    listener.onPostRepostAll(post,
                                            authors,
                                            false);
                                    return;
                            }
                        }
                        break;
                    default:
                        // Other ids with a kind tag dispatch on it. Untagged views, or kinds other
                        // than 0, 2, 3, 4 and 5, fall through to opening the comment thread or the
                        // post.
                        if (ptype != null) {
                            int type = (Integer) ptype;

                            if (type == 3) {
                                tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN_PHOTO, post);
                                listener.onDocumentOpen((VKApiDocument) param);
                                return;
                            } else if (type == 4) {
                                tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN_PHOTO, post);
                                listener.onAttachmentOpen(post, (VKAttachments.VKDrawableAttachment) param);
                                return;
                            } else if (type == 2) {
                                tracker.trackEvent(AdTracker.AdAction.ACTION_VIDEO_START, post);
                                // The post id string is passed only when a post is set; otherwise
                                // null is passed.
                                listener.onUrlOpen((String) param, post != null ? post.getStringId() : null);
                                return;
                            } else if (type == 0) {
                                tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN, post);
                                listener.onTagOpen((String) param);
                                return;
                            } else if (type == 5) {
                                tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN_PHOTO, post);
                                listener.onAlbumOpen((VKApiPhotoAlbum) param);
                                return;
                            }
                        }

                        // Same reply-thread check as the text path, so row-level taps also prefer
                        // an existing comment thread.
                        if (commentHolder != null &&
                                commentHolder.comment != null &&
                                commentHolder.comment.thread != null &&
                                commentHolder.comment.thread.count > 0) {
                            listener.onCommentReply(post,
                                    authors,
                                    commentHolder.comment);
                            return;
                        }
                        tracker.trackEvent(AdTracker.AdAction.ACTION_OPEN, post);
                        listener.onPostRepostAll(post, authors, false);
                        break;
                }
            }
        }
    }

    /**
     * Always returns true, so every item counts as handled, even when the listener is gone. Each
     * item maps to one listener method; for example, bookmark add calls onPostComment and the pin
     * item calls onPostUnlike.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (listener != null) {
            PostActionsListener listener = this.listener.get();
            if (listener != null) {
                switch (item.getItemId()) {
                    case R.id.more_bookmark_add:
                        listener.onPostComment(post);
                        break;
                    case R.id.more_bookmark_remove:
                        listener.onPostShare(post);
                        break;
                    case R.id.more_copy_link:
                        // Copies the post's attachment string to the clipboard; this needs no
                        // listener, but it still runs only when one is live.
                        ClipboardUtils.copy(post.toAttachmentString(), null);
                        break;
                    case R.id.more_delete:
                        listener.onPostDelete(getPosition(), post);
                        break;
                    case R.id.more_edit:
                        listener.onPostEdit(getPosition(), post);
                        break;
                    case R.id.more_hide:
                        // Hiding is tracked before the listener is told, so the event is logged
                        // even if the listener then removes the row.
                        AdTracker.INSTANCE.trackEvent(AdTracker.AdAction.ACTION_HIDE, post);
                        listener.onPostReport(getPosition(), post);
                        break;
                    case R.id.more_pin:
                        listener.onPostUnlike(getPosition(), post);
                        break;
                    case R.id.more_report:
                        listener.onPostRestore(getPosition(), post);
                        break;
                    case R.id.more_unsubscribe:
                        listener.onPostLike(getPosition(), post);
                        break;
                    case R.id.repost_group: {
                        // The boolean result is not used, so only the listener's side effect
                        // matters here.
                        listener.isPostLiked(post);
                        break;
                    }
                    case R.id.repost_message: {
                        listener.isPostHidden(post);
                        break;
                    }
                    case R.id.repost_wall:
                        // The local counter changes only when isPostFavorite returns true and the
                        // post is not reposted yet, so repeated picks add at most one: 5 becomes 6
                        // once and stays 6.
                        if (listener.isPostFavorite(post)) {
                            if (post.user_reposted) {
                                break;
                            }

                            post.user_reposted = true;
                            post.reposts_count++;
                            reposts.setText(String.valueOf(post.reposts_count));

                            setRepostHighlight(post.user_reposted);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }
}
