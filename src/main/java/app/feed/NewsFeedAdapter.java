/*
 * Builds a wall or feed list in which optional header rows come before the posts, through the
 * content hooks of its base adapter. getContentViewType and getHeaderCount must agree on which
 * headers exist. The headers are a profile header (type 3) in the reader variant with listType 0,
 * a market row (type 4) when the market is non-empty outside that variant, then a postponed row
 * (0) and a suggest row (1). setPostponedCount and setSuggestedCount switch those last two rows.
 * Every later row is a post (type 2), found by subtracting the header count. Like, repost and
 * removal calls edit posts in place and notify the view.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ads.vk.AdTracker;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKMarketArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import api.VkSession;
import androidx.appcompat.content.res.AppCompatResources;

public class NewsFeedAdapter extends ContentAdapter {

    private LayoutInflater inflater;

    private int feedMode;
    private boolean isCommunity;
    /**
     * listType 0 allows the postponed row and the profile header, and for non-community walls the
     * suggest row. Types 2 and 3 use the action-button post layout and hide each post's action
     * bar.
     */
    private int listType;
    private boolean showPostponedRow;
    private boolean showSuggestRow;
    private int suggestedCount;
    private boolean suggestDisabled;
    private int postponedCount;
    private VKApiUserFull userProfile;
    /**
     * Set once in the constructor, true when the user profile is the current session's user. In
     * the header it hides the button row and the mutual-friends cell.
     */
    private boolean isBlacklisted;
    private VKApiCommunityFull communityProfile;
    /**
     * Records whether setMarket has already taken the extra dimension off topOffset, so the change
     * is applied once when the market turns non-empty and undone once when it empties.
     */
    private boolean marketVisible;
    private VKMarketArray market;
    /**
     * Top margin of the first content row, set by setTopOffset and shifted by setMarket, so
     * setTopOffset after setMarket discards that shift.
     */
    private int topOffset;

    private List<PostAuthors> items = new ArrayList<>();
    private Context context;
    /**
     * Postponed, suggest and profile holders keep the reference object they were created with, so
     * a later setListener does not reach them. Post holders get the current listener on each bind.
     */
    private WeakReference<Listener> listenerRef;
    private final int ownerId;

    /**
     * Within this class only onLoadMore is called directly. The other callbacks reach holders
     * through the listener reference.
     */
    public interface Listener extends PostActionsListener, MarketHelper.MarketListener {

        void onRefresh2();

        void onLoadMore();

        void onPostLike2(int position, VKApiPost post);

        void onPostRepost(int position, VKApiPost post);

        void onPostponedClick();

        void onPostponedListClick();

        void onSuggestedClick();

        void onSuggestedOpened(int likeId);

        void onPostponedOpened(int likeId);

        void onSuggestionsHide();

        void onBlacklistClick();

        void onSettingsClick();

        void onMarketClick();
    }

    public NewsFeedAdapter(Context context, int unreadCount, int feedMode, boolean isCommunity, boolean suggestDisabled, int listType, int ownerId, VKApiUserFull userProfile, VKApiCommunityFull communityProfile) {
        super(context, unreadCount);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.feedMode = feedMode;
        this.ownerId = ownerId;
        this.isCommunity = isCommunity;
        this.suggestDisabled = suggestDisabled;
        this.listType = listType;

        this.userProfile = userProfile;
        if (this.userProfile != null) {
            isBlacklisted = VkSession.getInstance().isCurrentUser(this.userProfile.id);
        }

        this.communityProfile = communityProfile;
    }

    private int getItemLayoutRes() {
        // listType 2 and 3 get the action-button post layouts. The special UI swaps in the black
        // variant of either layout.
        if (listType != 2  &&  listType != 3) {
            return TheApp.isSpecialUi() ? R.layout.list_item_news_black : R.layout.list_item_news;
        } else {
            return TheApp.isSpecialUi() ? R.layout.list_item_news_action_buttons_black : R.layout.list_item_news_action_buttons;
        }
    }

    @Override
    protected int getContentViewType(int position) {
        // Worked case outside the reader variant, with market items and both count rows shown:
        // position 0 is market (4), 1 is postponed (0), 2 is suggest (1), and 3 onward are posts.
        int offset = 0;
        if (TheApp.isReaderVariant() && listType == 0) {
            offset = 1;

            if (position == 0) {
                return 3;
            }
        }

        // The market is ignored in the reader variant, so types 3 and 4 never both appear. Each
        // one, when present, holds position 0.
        if (market != null  &&  market.size() > 0 && !TheApp.isReaderVariant()) {
            offset += 1;

            if (position == 0) {
                return 4;
            }
        }

        // The first slot after these belongs to the postponed row if shown, else the suggest row.
        // The suggest row moves one further down only when both rows are shown.
        if (position == offset) {
            if (showPostponedRow) {
                return 0;
            } else if (showSuggestRow) {
                return 1;
            }
        }

        if (position == offset + 1  &&  showPostponedRow  &&  showSuggestRow) {
            return 1;
        }

        return 2;
    }


    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int itemType) {
        View view = null;
        switch (itemType) {
            case 0: {
                view = inflater.inflate(R.layout.list_item_postponed, parent, false);
                return new TextItemHolder(view, listenerRef);
            }
            case 1: {
                view = inflater.inflate(R.layout.list_item_suggest, parent, false);
                return new ActionItemHolder(view, listenerRef);
            }
            case 3: {
                view = inflater.inflate(R.layout.list_item_black_header, parent, false);
                // The header's filter array depends on whether a user profile is present;
                // otherwise the group filter is used.
                return new ProfileViewHolder(view, listenerRef, (userProfile != null) ? R.array.user_filter : R.array.group_filter);
            }
            case 4: {
                view = inflater.inflate(R.layout.market_list, parent, false);
                return new MarketHelper(view);
            }
            case 2:
            default: {
                view = inflater.inflate(getItemLayoutRes(), parent, false);
                return new SuggestedPostHolder(view, feedMode, isCommunity, listType, ownerId);
            }
        }
    }

    @Override
    protected int getContentCount() {
        return (items != null ? items.size() : 0) + getHeaderCount();
    }

    private int getHeaderCount() {
        // for "dark" look add dummy item
        int ui_offset = (TheApp.isReaderVariant()  &&  listType == 0) ? 1 : 0;

        int offset;
        // Must count exactly the rows that getContentViewType places before the first post, since
        // bindContent subtracts this to index items.
        offset = (showPostponedRow ? 1 : 0) + (showSuggestRow ? 1 : 0) + ui_offset;
        offset += (market != null  &&  market.size() > 0  && !TheApp.isReaderVariant()) ? 1 : 0;

        return offset;
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getContentViewType(position);

        // un is the position of the first row after the profile header.
        int un = 0;
        if (TheApp.isReaderVariant()  &&  listType == 0) {
            un = 1;
        }

        // The first row gets topOffset, minus the extra dimension when a postponed or suggest row
        // is showing. Other rows are reset to zero because holders are recycled.
        if (position == un) {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(0, topOffset - ((showPostponedRow || showSuggestRow) ? TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra) : 0), 0, 0);
        } else {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }


        if (itemViewType == 3) {
            final ProfileViewHolder head = (ProfileViewHolder)holder;
            head.button1.setText(R.string.label_dialog_message);
            head.buttonLayout.setVisibility(View.VISIBLE);
            head.button1.setVisibility(View.VISIBLE);
            head.button2.setVisibility(View.VISIBLE);

            String status = getStatusText();
            // Admins see their status, or an edit prompt when it is empty, followed by two spaces.
            // The edit icon replaces the last of them, so "Hi" becomes "Hi  " with the icon at
            // index 3.
            if (isCurrentUserAdmin()) {
                SpannableStringBuilder span = new SpannableStringBuilder();

                Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.i_edit);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan img = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

                if (!TextUtils.isEmpty(status)) {
                    span.append(status);
                } else {
                    span.append(TheApp.getAppContext().getString(R.string.label_edit_status));
                }
                span.append("  ");
                span.setSpan(img, span.length() - 1, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                head.statusView.setText(span);
                head.statusView.setVisibility(View.VISIBLE);
            } else {
                // Non-admins see the status with a music icon in front when a status audio exists.
                // An empty status hides the view.
                if (!TextUtils.isEmpty(status)) {
                    SpannableStringBuilder span = new SpannableStringBuilder(status);
                    head.statusView.setText(prependMusicIcon(span));

                    head.statusView.setVisibility(View.VISIBLE);
                } else {
                    head.statusView.setVisibility(View.GONE);
                }
            }

            // User cells by index: 0 friends, 1 mutual, 3 photos, 4 videos, 5 stories, 6
            // subscriptions plus pages, 7 followers, 8 user photos, 10 docs. Mutual and stories
            // hide at zero. Cells 2, 8 and 9 are hidden after filling.
            if (userProfile != null) {
                head.itemViews[0].setText(String.valueOf(userProfile.counters.friends));
                if (userProfile.counters.mutual_friends > 0) {
                    head.itemViews[1].setText(String.valueOf(userProfile.counters.mutual_friends));
                } else {
                    head.itemsLayout.getChildAt(1).setVisibility(View.GONE);
                }
                head.itemViews[3].setText(String.valueOf(userProfile.counters.photos));
                head.itemViews[4].setText(String.valueOf(userProfile.counters.videos));
                if (userProfile.counters.stories > 0) {
                    head.itemViews[5].setText(String.valueOf(userProfile.counters.stories));
                } else {
                    head.itemsLayout.getChildAt(5).setVisibility(View.GONE);
                }
                head.itemViews[6].setText(String.valueOf(userProfile.counters.subscriptions + userProfile.counters.pages));
                head.itemViews[7].setText(String.valueOf(userProfile.counters.followers));
                head.itemViews[8].setText(String.valueOf(userProfile.counters.user_photos));
                // The docs cell stays for the user's own profile even at zero.
                if (userProfile.counters.docs > 0  ||  VkSession.getInstance().isCurrentUser(userProfile.id)) {
                    head.itemViews[10].setText(String.valueOf(userProfile.counters.docs));
                } else {
                    head.itemsLayout.getChildAt(10).setVisibility(View.GONE);
                }

                head.itemsLayout.getChildAt(8).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(9).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(2).setVisibility(View.GONE);

                head.button2.setText(R.string.label_profile_black_add_friend);
                if (isBlacklisted) {
                    head.buttonLayout.setVisibility(View.GONE);
                    head.itemsLayout.getChildAt(1).setVisibility(View.GONE);
                } else {
                    // The friend button stays only for friendshipStatus 0 or 2. The whole button
                    // row goes only when the message button is also hidden.
                    boolean hide = false;
                    if (!userProfile.can_write_private_message) {
                        head.button1.setVisibility(View.GONE);
                        hide = true;
                    }
                    if (userProfile.friendshipStatus != 0  &&  userProfile.friendshipStatus != 2) {
                        head.button2.setVisibility(View.GONE);
                        if (hide) {
                            head.buttonLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // A closed profile the viewer cannot access shows the empty text in place of the
                // search bar.
                if (userProfile.is_closed && !userProfile.can_access_closed) {
                    head.searchBar.setVisibility(View.GONE);
                    head.emptyText.setVisibility(View.VISIBLE);
                } else {
                    head.searchBar.setVisibility(View.VISIBLE);
                    head.emptyText.setVisibility(View.GONE);
                }
            } else {
                // Community cells: 2 members, 3 photos (also shown to admins), 4 videos, 5
                // stories, 9 topics, 10 docs, each hidden at zero unless the matching upload or
                // create right is set. Cells 0, 1, 6, 7 and 8 are always hidden.
                head.button2.setText(R.string.label_profile_black_join);
                head.itemViews[2].setText(String.valueOf(communityProfile.members_count));
                if (communityProfile.is_admin || communityProfile.counters.photos > 0) {
                    head.itemViews[3].setText(String.valueOf(communityProfile.counters.photos));
                } else {
                    head.itemsLayout.getChildAt(3).setVisibility(View.GONE);
                }
                if (communityProfile.counters.videos > 0 || communityProfile.can_upload_video) {
                    head.itemViews[4].setText(String.valueOf(communityProfile.counters.videos));
                } else {
                    head.itemsLayout.getChildAt(4).setVisibility(View.GONE);
                }
                if (communityProfile.counters.stories > 0) {
                    head.itemViews[5].setText(String.valueOf(communityProfile.counters.stories));
                } else {
                    head.itemsLayout.getChildAt(5).setVisibility(View.GONE);
                }
                if (communityProfile.counters.docs > 0 || communityProfile.can_upload_doc) {
                    head.itemViews[10].setText(String.valueOf(communityProfile.counters.docs));
                } else {
                    head.itemsLayout.getChildAt(10).setVisibility(View.GONE);
                }
                if (communityProfile.counters.topics > 0  || communityProfile.can_create_topic) {
                    head.itemViews[9].setText(String.valueOf(communityProfile.counters.topics));
                } else {
                    head.itemsLayout.getChildAt(9).setVisibility(View.GONE);
                }
                head.itemsLayout.getChildAt(0).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(1).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(6).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(7).setVisibility(View.GONE);
                head.itemsLayout.getChildAt(8).setVisibility(View.GONE);

                {
                    boolean hide = false;
                    if (!communityProfile.can_message) {
                        head.button1.setVisibility(View.GONE);
                        hide = true;
                    }
                    // The join button shows only for a non-member with no pending request,
                    // is_closed below 2 and no ban info.
                    if (!communityProfile.is_member && communityProfile.is_request == 0 && communityProfile.is_closed < 2 && communityProfile.banInfo == null) {
                        head.button2.setVisibility(View.VISIBLE);
                    } else {
                        head.button2.setVisibility(View.GONE);
                        if (hide) {
                            head.buttonLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // With no button row, the status gets the dimension-based padding on every side.
            if (head.buttonLayout.getVisibility() == View.GONE) {
                int padding = (int)TheApp.getAppContext().getResources().getDimension(R.dimen.status_black_padding);
                int padding_bottom = (int)TheApp.getAppContext().getResources().getDimension(R.dimen.status_black_padding_bottom);
                head.statusView.setPadding(padding, padding, padding, padding_bottom);
            }

            head.bindMarket(market, getImageLoader());

            return;
        }

        if (itemViewType == 4) {
            MarketHelper helper = (MarketHelper)holder;
            helper.bind(market, getImageLoader());
            // Each bind wraps the listener current at that moment in a new weak reference for the
            // market row.
            helper.setListener(new WeakReference<>(listenerRef.get()));
            return;
        }

        // Turns the adapter position into an items index. In the case above, position 3 becomes
        // index 0.
        position = position - getHeaderCount();

        Listener l = null;
        if (listenerRef != null) {
            l = listenerRef.get();
        }

        if (holder instanceof SuggestedPostHolder) {
            SuggestedPostHolder postHolder = (SuggestedPostHolder) holder;
            PostAuthors item = getItem(position);
            postHolder.position = position;
            postHolder.post = item.post;
            postHolder.authors = item.authors;
            postHolder.setListener(l);
            postHolder.imageCache.update(postHolder.post, item.authors);
            // An impression is reported on every bind, including rebinds of the same post.
            AdTracker.INSTANCE.trackEvent(AdTracker.AdAction.ACTION_IMPRESSION, item.post);
            PostAttachmentViews.bindPost(inflater, postHolder.imageCache, postHolder, 3, feedMode, ownerId);

            if (listType == 2 || listType == 3) {
                postHolder.actionButtons.setVisibility(View.GONE);
                postHolder.actionBar.setVisibility(View.GONE);
            }

            // getContentCount() - 1 - getHeaderCount() equals items.size() - 1, so binding the
            // last post asks for more. With 20 posts this fires at index 19, and again whenever
            // that row is rebound.
            if (l != null && (position == getContentCount() - 1 - getHeaderCount())) {
                // load more from bottom
                l.onLoadMore();
            }
        } else if (holder instanceof ActionItemHolder) {
            ActionItemHolder actionHolder = (ActionItemHolder) holder;
            // Communities show the suggested count, except listType 2, which hides the text. Other
            // walls show "you suggested" with a positive count outside listType 2, and the plain
            // suggest label otherwise.
            if (isCommunity) {
                if (listType == 2) {
                    actionHolder.text.setVisibility(View.GONE);
                } else {
                    actionHolder.text.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.suggested_news, suggestedCount, suggestedCount));
                }
            } else {
                if (suggestedCount > 0  &&  listType != 2) {
                    actionHolder.text.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.you_suggested_news, suggestedCount, suggestedCount));
                } else {
                    actionHolder.text.setText(TheApp.getAppContext().getString(R.string.label_suggest_news));
                }
            }
        } else if (holder instanceof TextItemHolder) {
            TextItemHolder textHolder = (TextItemHolder) holder;
            // The divider shows only when the suggest row follows this postponed row.
            if (listType == 3) {
                textHolder.text.setVisibility(View.GONE);
            } else {
                textHolder.divider.setVisibility(showSuggestRow ? View.VISIBLE : View.GONE);
                textHolder.text.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.postponed_posts, postponedCount, postponedCount));
            }
        }
    }

    /**
     * The community's audio wins. Without a community, userProfile must be non-null.
     */
    private VKApiAudio getStatusAudio() {
        if (communityProfile != null) {
            return communityProfile.status_audio;
        }

        return userProfile.status_audio;
    }

    /**
     * Two spaces are inserted at the front and the icon replaces the first, so "Hi" becomes "  Hi"
     * with the icon at index 0.
     */
    private SpannableStringBuilder prependMusicIcon(SpannableStringBuilder span) {
        if (getStatusAudio() != null) {
            Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_music_status_svg);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan img = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

            span.insert(0, "  ");
            span.setSpan(img, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Out-of-range or negative indexes and a null list give null instead of throwing.
     */
    public synchronized PostAuthors getItem(int position) {
        if (items == null  ||  position >= items.size()  ||  position < 0) {
            return null;
        }

        return items.get(position);
    }

    /**
     * Keeps the caller's list and recomputes both row flags before one full refresh. The flags
     * read communityProfile and listType, so setProfile should come first.
     */
    public synchronized void replaceItems(List<PostAuthors> posts, int suggested_count, int postponed) {
        this.items = posts;

        setSuggestedCount(suggested_count);
        setPostponedCount(postponed);

        notifyDataSetChanged();
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public synchronized void setItems(List<PostAuthors> posts, int suggested_count, int postponed) {
        items.addAll(posts);

        setSuggestedCount(suggested_count);
        setPostponedCount(postponed);

        notifyDataSetChanged();
    }

    public void setTopOffset(int top) {
        topOffset = top;
    }

    /**
     * Changes neither isBlacklisted, the row flags nor the view. Later count updates use the new
     * profiles.
     */
    public void setProfile(VKApiUserFull userFull, VKApiCommunityFull communityFull) {
        this.userProfile = userFull;
        this.communityProfile = communityFull;
    }

    /**
     * With topOffset 100 and a 16px dimension, a first non-empty market gives 84, and an empty one
     * later restores 100. Repeated non-empty calls leave it alone. No refresh is triggered.
     */
    public void setMarket(VKMarketArray array) {
        market = array;

        if (array != null && array.size() > 0) {
            if (!marketVisible) {
                marketVisible = true;
                topOffset -= TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra);
            }
        } else {
            if (marketVisible) {
                marketVisible = false;
                topOffset += TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra);
            }
        }
    }

    /**
     * For a user wall, admin means the profile is the session's own user.
     */
    public boolean isCurrentUserAdmin() {
        if (communityProfile != null) {
            return communityProfile.is_admin;
        }
        return VkSession.getInstance().isCurrentUser(userProfile.id);
    }

    /**
     * A match needs both post id and source id. A liked post with 10 likes becomes unliked with 9.
     * The notified position is pos + getHeaderCount() + 1.
     */
    public synchronized void toggleLike(VKApiPost post) {
        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == post.getPostId() && item.post.getSourceId() == post.getSourceId()) {
                VKApiPost posted = items.get(pos).post;
                boolean liked = posted.user_likes;
                posted.user_likes = !liked;
                if (!liked) {
                    posted.likes_count++;
                } else {
                    posted.likes_count--;
                }

                notifyItemChanged(pos + getHeaderCount() + 1);
                return;
            }

            pos++;
        }
    }

    /**
     * A null post is ignored. Only the first match loses its repost flag and one repost.
     */
    public synchronized void unrepost(VKApiPost post) {
        if (post == null) {
            return;
        }

        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == post.getPostId() && item.post.getSourceId() == post.getSourceId()) {
                VKApiPost posted = items.get(pos).post;
                posted.user_reposted = false;
                posted.reposts_count--;

                notifyItemChanged(pos + getHeaderCount() + 1);
                return;
            }

            pos++;
        }
    }

    /**
     * Overwrites the repost count of the first post matching both ids.
     */
    public synchronized void setRepostsCount(VKApiPost post, int count) {
        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == post.getPostId() && item.post.getSourceId() == post.getSourceId()) {
                VKApiPost posted = items.get(pos).post;
                posted.reposts_count = count;

                notifyItemChanged(pos + getHeaderCount() + 1);
                return;
            }

            pos++;
        }
    }

    /**
     * Overwrites the like count of the first post matching both ids.
     */
    public synchronized void setLikesCount(VKApiPost post, int totalLikes) {
        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == post.getPostId() && item.post.getSourceId() == post.getSourceId()) {
                VKApiPost posted = items.get(pos).post;
                posted.likes_count = totalLikes;

                notifyItemChanged(pos + getHeaderCount() + 1);
                return;
            }

            pos++;
        }
    }

    /**
     * Relies on PostAuthors equality to find each entry. Unmatched posts are dropped, and a
     * refresh happens only if at least one entry was replaced.
     */
    public synchronized void updateItems(List<PostAuthors> posts) {
        boolean updated = false;
        for (PostAuthors post : posts) {
            int index = items.indexOf(post);
            if (index >= 0) {
                items.set(index, post);
                updated = true;
            }
        }

        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first post matching both ids. The break stops iteration over the list just
     * modified.
     */
    public synchronized void removePost(int sourceId, int postId) {
        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == postId && item.post.getSourceId() == sourceId) {
                items.remove(pos);
                notifyDataSetChanged();
                break;
            }
            pos++;
        }
    }

    /**
     * Matches on post id alone, so the first post with that id from any source is removed.
     */
    public synchronized void removeItem(int postId) {
        int pos = 0;
        for (PostAuthors item : items) {
            if (item.post.getPostId() == postId) {
                items.remove(pos);
                notifyDataSetChanged();
                break;
            }
            pos++;
        }
    }

    public void setListener(Listener listener) {
        // Null clears the reference, so binding posts then passes a null listener and skips
        // load-more.
        listenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    public String getStatusText() {
        if (communityProfile != null) {
            return communityProfile.status;
        }

        // An empty user status with a status audio becomes "artist - title", or just the title
        // when the artist is empty. A community's status is returned as is.
        if (TextUtils.isEmpty(userProfile.status)  &&  getStatusAudio() != null) {
            VKApiAudio audio = getStatusAudio();
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(audio.artist)) {
                sb.append(audio.artist);
                sb.append(" - ");
            }

            sb.append(audio.title);

            return sb.toString();
        }

        return userProfile.status;
    }

    public void setSuggestedCount(int count) {
        suggestedCount = count;
        // A community with 3 suggestions shows the row, and with 0 does not. A user wall with
        // listType 0 shows it whenever communityProfile is set and can_suggest, whatever the
        // count. No refresh is triggered.
        showSuggestRow = !suggestDisabled
                && ((isCommunity && count > 0)
                    || (!isCommunity && listType == 0 && (communityProfile != null && communityProfile.can_suggest)));
    }

    public void setPostponedCount(int count) {
        postponedCount = count;
        // 4 postponed posts show the row only when listType is 0. A count of 0 hides it.
        showPostponedRow = postponedCount > 0 && listType == 0;
    }
}
