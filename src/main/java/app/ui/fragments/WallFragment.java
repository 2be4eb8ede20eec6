/*
 * Shows one paged list of wall posts in a RecyclerView, where the "arg.type" argument picks what
 * is fetched: a user's or community's wall with a filter, two kinds of bookmarks, suggested posts
 * or postponed posts. The lifecycle builds it in order: onAttach reads header sizes from the host
 * and registers a local broadcast receiver, onCreate reads the type and profile arguments,
 * onCreateView inflates the layout, and onActivityCreated builds the adapter, the presenter and
 * the scroll listener, then loads the first page. Every server call goes out with commandReceiver,
 * and its returned request id is stored in a field. onCommandSuccess and onCommandError compare
 * the incoming id with those fields to choose a branch. Adapter callbacks open screens, show
 * dialogs whose answers return through onConfirm, or start server calls. The POST_DELETED and
 * POST_EDITED broadcasts keep the list in step with changes made on other screens.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.RefreshFabActivity;
import com.welvevik.vkfree.ui.ScrollableFragment;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.utils.AdsFactory;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPostsExtended;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import ads.AdLoadManager;
import api.IntentFactory;
import api.VkSession;
import app.dialog.MessageDialog;
import app.dialog.TextInputDialog;
import app.feed.NewsFeedAdapter;
import app.feed.PostAuthors;
import app.feed.WallPresenter;
import app.prefs.GeneralPrefs;
import app.util.MessageText;
import app.util.AttachmentUtils2;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.util.ScrollListener;
import app.vk.task.ApiTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WallFragment extends BasePostListFragment implements NewsFeedAdapter.Listener, ScrollableFragment {

    /**
     * Number of posts asked for in every fetch, and also the step by which onLoadMore advances
     * offset.
     */
    private static final int WALL_PAGE_SIZE = 20;

    private WallPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Post whose request was started by isPostPinned; the success branch writes the returned count
     * onto it and the error branch toggles its like back.
     */
    private VKApiPost pendingPost;

    /**
     * Each request-id field holds the id of the latest call of its kind, so a result can be
     * matched to the action that caused it; some branches set their field back to null when the
     * call finishes.
     */
    private String statusRequestId;

    /**
     * Suggest count from the last wall page; onBlacklistClick uses it to choose between suggesting
     * a post and opening the suggested list.
     */
    private int suggestsCount;

    private String shareRequestId;

    private AdLoadManager wallHelper;

    /**
     * Author cache shared with every PostAuthors built here: users are keyed by their id and
     * communities by their negated id, so the two never collide.
     */
    private HashMap<Integer, AuthorHolder> authorHolders;
    private boolean isAdmin;
    private int ownerId;

    private String bookmarkRequestId;
    private String publishRequestId;
    private String unpinRequestId;
    private String pinRequestId;
    /**
     * 0 maps to wallFilter "all" and any other value to "owner"; both are kept across recreation
     * in onSaveInstanceState.
     */
    private int selectedFilter = 0;
    private String favoriteRequestId;
    private String deleteRequestId;
    private String uploadRequestId;
    private String repostRequestId;
    private String newsRequestId;
    /**
     * Read from arguments in onCreate, before the layout is inflated, because it picks both the
     * layout and the fetch call.
     */
    private int wallType;
    /**
     * Taken from a HeaderBarHost in onAttach, but a saved value overrides it in onActivityCreated.
     */
    private int headerBarGap;

    private VKApiUserFull user;
    private VKApiCommunityFull community;

    private int headerHeight;

    /**
     * Offset of the page to fetch next; every full reload sets it back to 0.
     */
    private int offset;
    /**
     * Holds the size of the last page received, not an overall total.
     */
    private int totalCount;
    /**
     * Becomes false as soon as a page comes back with no posts.
     */
    private boolean hasMore = true;

    private View rootView;
    private View loadingView;
    private View loadingMoreView;
    private TextView emptyTextView;
    /**
     * Filter string sent with the wall fetch when wallType is 0.
     */
    private String wallFilter = "all";
    private String wallRequestId;

    private SwipeRefreshLayout refreshLayout;
    private NewsFeedAdapter adapter;

    /**
     * Reused by isScrolledFromTop so no Rect is allocated on each call.
     */
    private Rect visibleRect = new Rect();

    /**
     * Makes the offset scroll past the header run once, after the first page only.
     */
    private boolean scrollToHeaderPending = true;

    /**
     * For wallType 0 the list counts as scrolled if it can still scroll up; other types check
     * whether the first visible item is not position 0. Otherwise the first child's locally
     * visible rect is checked, and a top above 0 means part of that row is cut off. With no
     * children it returns false.
     */
    private boolean isScrolledFromTop() {
        if (wallType == 0 ? recyclerView.canScrollVertically(-1) : layoutManager.findFirstVisibleItemPosition() != 0) {
            return true;
        }

        if (recyclerView.getLayoutManager().getChildCount() == 0) {
            return false;
        }

        recyclerView.getLayoutManager().getChildAt(0).getLocalVisibleRect(visibleRect);
        return visibleRect.top > 0;
    }

    @Override
    public boolean canScrollUp() {
        // Lets the pull-to-refresh container start a refresh only when the list is at its very
        // top.
        return isScrolledFromTop();
    }

    /**
     * Sets only the owner and the type, so user and community stay null and the private-profile
     * checks that rely on them never trigger.
     */
    public static WallFragment newInstance(int ownerId, int type) {
        WallFragment f = new WallFragment();
        Bundle args = new Bundle();

        args.putInt("arg.ownerId", ownerId);
        args.putInt("arg.type", type);

        f.setArguments(args);
        return f;
    }

    /**
     * Always uses type 0 and marks the owner as a user; the is_community flag chooses which wall
     * ads AdsFactory builds.
     */
    public static WallFragment newUserInstance(VKApiUserFull user, int ownerId, boolean isAdmin, boolean isGroup, boolean addAds) {
        WallFragment f = new WallFragment();
        Bundle args = new Bundle();

        args.putInt("arg.ownerId", ownerId);
        args.putInt("arg.type", 0);
        args.putBoolean("arg.is_admin", isAdmin);
        args.putBoolean("arg.is_group", isGroup);
        args.putBoolean("arg.show_ads", addAds);
        args.putBoolean("arg.is_community", false);
        args.putParcelable("arg.user", user);

        f.setArguments(args);
        return f;
    }

    /**
     * Same as the user variant but marks the owner as a community and passes the community model
     * instead of a user.
     */
    public static WallFragment newCommunityInstanceWithAds(VKApiCommunityFull community, int ownerId, boolean isAdmin, boolean isGroup, boolean addAds) {
        WallFragment f = new WallFragment();
        Bundle args = new Bundle();

        args.putInt("arg.ownerId", ownerId);
        args.putInt("arg.type", 0);
        args.putBoolean("arg.is_admin", isAdmin);
        args.putBoolean("arg.is_group", isGroup);
        args.putBoolean("arg.show_ads", addAds);
        args.putBoolean("arg.is_community", true);
        args.putParcelable("arg.community", community);

        f.setArguments(args);
        return f;
    }

    /**
     * No show_ads flag is set, so onActivityCreated reads false and never calls loadAds.
     */
    public static WallFragment newCommunityInstance(int ownerId, boolean isAdmin, boolean isGroup, int type, VKApiCommunityFull community) {
        WallFragment f = new WallFragment();
        Bundle args = new Bundle();

        args.putInt("arg.ownerId", ownerId);
        args.putInt("arg.type", type);
        args.putBoolean("arg.is_admin", isAdmin);
        args.putBoolean("arg.is_group", isGroup);
        args.putParcelable("arg.community", community);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is read before the adapter is built because the adapter takes headerBarGap
        // when it is constructed.
        if (savedInstanceState != null) {
            headerBarGap = savedInstanceState.getInt("mHeaderBarGap");
            wallFilter = savedInstanceState.getString("mWallSpinnerSelection");
            selectedFilter = savedInstanceState.getInt("mSelectedFilter", selectedFilter);
        }

        ownerId = getArguments().getInt("arg.ownerId");
        authorHolders = new HashMap<>();

        isAdmin = getArguments().getBoolean("arg.is_admin", false);
        // When the argument is missing, the owner counts as a group.
        boolean isGroup = getArguments().getBoolean("arg.is_group", true);

        // wallType, user and community are already set here because onCreate runs before
        // onActivityCreated.
        adapter = new NewsFeedAdapter(getActivity(), headerBarGap, getSecondaryColor(), isAdmin, isGroup, wallType, getAccentColor(), user, community);
        adapter.setListener(this);

        // Types 1 and 4 add 48dp to the status-bar height, types 2 and 3 keep only the status bar,
        // and type 0 or any other value resets it to 0. The extra dimension is then added in every
        // case. For example, a 63px status bar plus 48dp at density 3 (144px) gives 207px before
        // that padding.
        int marginTop = DimensionUtils.getStatusBarHeight(getActivity());
        switch (wallType) {
            case 1: {
                marginTop += DimensionUtils.dpToPx(48);
                break;
            }
            case 2:
            case 3: {
                break;
            }
            case 4: {
                marginTop += DimensionUtils.dpToPx(48);
                break;
            }
            default:
                marginTop = 0;
                break;
        }
        marginTop += getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra);
        adapter.setTopOffset(marginTop);

        // Moves the loading indicator down by half of the space above the list: half the header
        // gap for type 0, and half of the status bar plus 48dp for other types.
        if (wallType == 0) {
            if (loadingView != null) {
                loadingView.setTranslationY(headerBarGap / 2);
            }
        } else {
            if (loadingView != null) {
                int translation = DimensionUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dpToPx(48);
                loadingView.setTranslationY(translation / 2);
            }
        }

        boolean isCommunity = getArguments().getBoolean("arg.is_community", false);
        boolean addAds = getArguments().getBoolean("arg.show_ads", false);
        // The ad helper is always created, even when ads are off, because onResume calls
        // refreshIfStale on it without a null check.
        wallHelper = AdsFactory.createWallAds((BaseActivity) getActivity(), isCommunity);

        // The presenter wraps the NewsFeedAdapter and is what the RecyclerView actually shows; ad
        // results go to the presenter as the ad listener.
        presenter = new WallPresenter(getActivity(), adapter);
        wallHelper.setListener(presenter);
        recyclerView.setAdapter(presenter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // scrollOffset adds up dy from the moment this listener is created and is never reset; the
        // host gets it plus headerHeight, so at the top the reported value equals the header
        // height.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                Activity activity = getActivity();
                if (activity != null && activity instanceof ScrollListener) {
                    ((ScrollListener) activity).onScrolled2(scrollOffset + headerHeight, dy);
                }
            }
        });

        // When a gap exists, this replaces the translation set above. For example, gap 300 and
        // header 200 give a shift of 50 for both views.
        if (headerBarGap > 0) {
            loadingView.setTranslationY((headerBarGap - headerHeight) / 2);
            emptyTextView.setTranslationY((headerBarGap - headerHeight) / 2);
        }
        if (refreshLayout != null) {
            refreshLayout.setProgressTranslationY(headerBarGap);
        }

        if (addAds) {
            wallHelper.loadAds();
        }
        // Fetches the first page, with offset still 0.
        loadWall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose(32);
        // Only type 0 gets the pull-to-refresh layout, so refreshLayout may be null for other
        // types, which is why each use of it is null-checked.
        rootView = inflater.inflate(wallType == 0 ? R.layout.fragment_list_pull_refresh : R.layout.fragment_list,
                container, false);

        loadingView = rootView.findViewById(R.id.loading);
        loadingMoreView = rootView.findViewById(R.id.loading_more);

        emptyTextView = (TextView) rootView.findViewById(R.id.empty_text);
        emptyTextView.setText(R.string.label_no_wall_posts);

        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The header sizes are taken here, before onActivityCreated reads headerBarGap.
        if (activity instanceof HeaderBarHost) {
            headerBarGap = ((HeaderBarHost) activity).getHeaderBarGap();
            headerHeight = ((HeaderBarHost) activity).getHeaderHeight();
        }

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(TheApp.getAppContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welvevik.vkfree.POST_DELETED");
        intentFilter.addAction("com.welvevik.vkfree.POST_EDITED");
        // Registered on the application context; onDetach unregisters it, so the list hears post
        // changes only while attached.
        instance.registerReceiver(postEventReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallType = getArguments().getInt("arg.type");
        user = getArguments().getParcelable("arg.user");
        community = getArguments().getParcelable("arg.community");
    }

    /**
     * POST_DELETED removes the post by its owner and post ids (0 when missing). POST_EDITED wraps
     * the new post with the shared author cache and passes it to updateItems as a single-item
     * list.
     */
    private BroadcastReceiver postEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.welvevik.vkfree.POST_DELETED": {
                    int ownerId = intent.getIntExtra("com.welvevik.vkfree.EXTRA_OWNER_ID", 0);
                    int postId = intent.getIntExtra("com.welvevik.vkfree.EXTRA_POST_ID", 0);

                    adapter.removePost(ownerId, postId);
                    break;
                }

                case "com.welvevik.vkfree.POST_EDITED": {
                    VKApiPost post = intent.getParcelableExtra("com.welvevik.vkfree.EXTRA_POST");
                    PostAuthors item = new PostAuthors(post, authorHolders);
                    ArrayList<PostAuthors> items = new ArrayList<>(1);
                    items.add(item);
                    adapter.updateItems(items);
                    break;
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        // Guarded because the presenter is created only in onActivityCreated.
        if (presenter != null) {
            presenter.destroy();
        }

        super.onDestroy();
    }

    protected void showNoPosts() {
        setEmptyText(R.string.label_no_wall_posts);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These three values are read back in onActivityCreated when the fragment is recreated.
        outState.putInt("mHeaderBarGap", headerBarGap);
        outState.putString("mWallSpinnerSelection", wallFilter);
        outState.putInt("mSelectedFilter", selectedFilter);
    }

    /**
     * Both views are assumed to sit in a RelativeLayout, since their layout params are cast to
     * that type.
     */
    @Override
    public void setTopMargin(int topMargin) {
        if (loadingView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
            params.topMargin = topMargin;
            loadingView.setLayoutParams(params);
        }
        if (emptyTextView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.topMargin = topMargin;
            emptyTextView.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshLayout != null) {
            // A swipe reloads from offset 0; in the reader variant, a ProfileActivity host is also
            // told about the refresh.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    offset = 0;
                    loadWall();

                    if (TheApp.isReaderVariant()) {
                        Activity activity = getActivity();
                        if (activity instanceof ProfileActivity) {
                            ((ProfileActivity) activity).onWallRefresh(false);
                        }
                    }
                }
            });
        }

        if (presenter != null) {
            // The presenter gets onClear when the fragment resumes and onRefresh when it pauses.
            presenter.onClear();
        }

        // wallHelper is always set by then, because onActivityCreated runs before the first
        // onResume.
        wallHelper.refreshIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).unregisterReceiver(postEventReceiver);

        super.onDetach();
    }

    /**
     * Routes answers from dialogs by request code: -10006 comes from the status dialog in
     * onPostponedClick, 910 from the report dialog in onPostRestore, and 911 from the delete
     * dialog in onPostDelete. Codes not handled here go to the superclass.
     */
    @Override
    public void onConfirm(int requestId, Object data) {
        if (requestId == 1101) {
            uploadRequestId = AttachmentUtils2.startPhotoUpload(data, this);
        } else if (requestId == -10006) {
            showLoading();
            // The status is set for the shown community, or with 0 when the owner is a user.
            statusRequestId = VkSession.setStatus((String) data,
                    community != null ? community.id : 0, commandReceiver);
        } else if (requestId == 910) {
            MessageText.sendReport(getActivity(), 0, (String) data);
        } else if (requestId == 911) {
            // The data is the post's string id, "owner_post"; for example "-5_42" deletes post 42
            // of owner -5.
            String[] ids = ((String) data).split("_");
            sendDeletePost(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
        } else {
            super.onConfirm(requestId, data);
        }
    }

    @Override
    public void onMarketClick(VKApiMarket attachment, int quantity) {
        onMarketOpen(attachment);
    }

    @Override
    public void onMarketOpen(VKApiMarket attachment) {
        startActivity(IntentFactory.openMarketDetails(attachment));
    }

    @Override
    public void onFabClick() {
        startActivity(IntentFactory.openMarkets(ownerId, 0, getString(R.string.label_markets)));
    }

    @Override
    public void onMarketClick() {
        // Does nothing for a closed profile the viewer cannot access.
        if (user != null && user.is_closed && !user.can_access_closed) {
            return;
        }

        // An owner id of 0 falls back to the active account's id; the search is limited to the
        // owner's own posts when the filter is "owner".
        int ownerId = this.ownerId != 0 ? this.ownerId : Integer.parseInt(GeneralPrefs.getActiveUserId());
        startActivity(IntentFactory.openSearchByOwner(ownerId, TextUtils.equals(wallFilter, "owner")));
    }

    @Override
    public void onSettingsClick() {
        ProfileActivity activity = (ProfileActivity) getActivity();
        if (activity != null) {
            if (user != null) {
                activity.openUserSettings();
            } else {
                activity.openCommunitySettings();
            }
        }
    }

    @Override
    public void onBlacklistClick() {
        Activity act = getActivity();
        if (act != null) {
            if (act instanceof ProfileActivity) {
                // Inside a ProfileActivity, a suggest count of 0 opens the suggest-a-post screen
                // and any other count opens the suggested list; in any other host it returns
                // RESULT_OK and finishes.
                if (suggestsCount == 0) {
                    ((ProfileActivity) act).openSuggestPost();
                } else {
                    ((ProfileActivity) act).openSuggestedPosts(isAdmin);
                }
            } else {
                act.setResult(Activity.RESULT_OK);
                act.finish();
            }
        }
    }

    @Override
    public void onAlbumOpen(VKApiPhotoAlbum album) {
        startActivity(IntentFactory.openPhotoAlbum(album));
    }

    @Override
    public void onPhotoOpen(String photoId, String ownerId, boolean isServicePhoto) {
        Intent openLink = IntentFactory.openLink(getActivity(), photoId, ownerId, isServicePhoto, getTertiaryColor());
        if (openLink != null) {
            startActivity(openLink);
        }
    }

    @Override
    public void onTagOpen(String id) {
        startActivity(IntentFactory.openPostById(id));
    }

    @Override
    public void onSuggestedClick() {
        startActivity(IntentFactory.openInfo(user, community));
    }

    @Override
    public void onVideoOpen(String ownerId, String videoId, String accessKey) {
        startActivity(IntentFactory.openMap(ownerId, videoId, accessKey));
    }

    @Override
    public void onSuggestedOpened(int filter) {
        // Choosing the current filter again does nothing; otherwise the filter string is switched
        // and the wall reloads from offset 0.
        if (selectedFilter == filter) {
            return;
        }

        selectedFilter = filter;
        wallFilter = filter == 0 ? "all" : "owner";
        refresh();
    }

    @Override
    public void onAttachmentOpen(VKApiPost post, VKAttachments.VKDrawableAttachment attachment) {
        AttachmentUtils2.openAttachment(this, post, attachment);
    }

    @Override
    public void onPostComment(VKApiPost post) {
        showLoading();

        // The flag is flipped locally before the request goes out, so the adapter shows the new
        // state at once; completion only dismisses progress.
        post.is_favorite = !post.is_favorite;
        favoriteRequestId = VkSession.addFavePost(post, commandReceiver);
    }

    @Override
    public void onUrlOpen(String url, String caption) {
        ArrayList<String> urlList = new ArrayList<>(1);
        urlList.add(url);
        showLoading();
        // The single URL is sent as a one-item list; the result goes to handleVideoResult in the
        // success branch.
        shareRequestId = VkSession.fetchVideosByIdForWall(urlList, caption, commandReceiver);
    }

    @Override
    public void onRefresh2() {
        ProfileActivity activity = (ProfileActivity) getActivity();
        if (activity != null) {
            activity.refreshProfile();
        }
    }

    @Override
    public void onSuggestionsHide() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof ProfileActivity) {
            ((ProfileActivity) activity).hideSuggestions();
        }
    }

    @Override
    public boolean isPostPinned(VKApiPost post) {
        // Only one such request can be in flight: while repostRequestId is set, this returns false
        // and starts nothing. Both the success and the error branch clear it.
        if (repostRequestId == null) {
            pendingPost = post;
            repostRequestId = AttachmentUtils2.publishPost(post, commandReceiver);
            return true;
        }

        return false;
    }

    @Override
    public boolean isPostHidden(VKApiPost post) {
        startActivity(IntentFactory.openMessagesSelectionWithAttachments(post));
        return true;
    }

    @Override
    public boolean isPostFavorite(VKApiPost post) {
        startCommentRepost(post);
        return true;
    }

    @Override
    public boolean isPostSaved(VKApiPost post) {
        return false;
    }

    /**
     * Starts picking a community for the repost but still returns false.
     */
    @Override
    public boolean isPostLiked(VKApiPost post) {
        pickCommunityForRepost(post);
        return false;
    }

    @Override
    public void onHashtagOpen(String tag) {
        String syncCommand = TheApp.getAppContext().getString(R.string.label_search);
        String musicWarning = TheApp.getAppContext().getString(R.string.label_riaa_warning);
        String warning = TheApp.getAppContext().getString(R.string.label_warning);
        // The dialog uses request code 1002 and carries the tag; this class does not handle 1002
        // in onConfirm, so its answer goes to the superclass.
        DialogFragment dlg = MessageDialog.newInstanceWithOptions(
                1002, 0,
                warning, musicWarning, syncCommand, true, tag, 0);
        dlg.setCancelable(true);
        showDialog(dlg, "music_warning");
    }

    protected void setEmptyText(int resId) {
        emptyTextView.setText(resId);
        // A count of one or less counts as empty, so a list holding one row still shows the empty
        // text.
        if (adapter.getItemCount() <= 1) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDocumentOpen(VKApiDocument doc) {
        if (doc.isGif()) {
            startActivity(IntentFactory.openDocument(doc));
        } else {
            DialogFragment dlg = AttachmentUtils2.createDocumentDialog(doc);
            showDialog(dlg, "tag.doc");
        }
    }

    @Override
    public void onPostponedOpened(int filter) {
        // Does nothing for a closed profile the viewer cannot access.
        if (user != null && user.is_closed && !user.can_access_closed) {
            return;
        }

        Intent intent;
        // Each filter number opens one screen; where a community is shown, owner ids are negated
        // for stories, videos and documents. Numbers not listed do nothing.
        switch (filter) {
            case 6:
                startActivity(IntentFactory.openPages(user.id));
                break;
            case 7:
                startActivity(IntentFactory.openFollowers(user.id));
                break;
            case 5:
                intent = IntentFactory.openStories(community != null ? -community.id : user.id);
                startActivity(intent);
                break;
            case 1:
                startActivity(IntentFactory.openFriendsStartTab2(String.valueOf(user.id)));
                break;
            case 0:
                startActivity(IntentFactory.openFriends(String.valueOf(user.id)));
                break;
            case 2:
                startActivity(IntentFactory.openSubscribers(community.id, community.is_admin));
                break;
            case 3:
            case 8:
                if (community != null) {
                    intent = IntentFactory.openCommunityPhotos(community);
                } else {
                    intent = IntentFactory.openMyPhotos(user.id);
                }
                startActivity(intent);
                break;
            case 4:
                intent = IntentFactory.openVideosAndAlbums(community != null ? -community.id : user.id);
                startActivity(intent);
                break;
            case 9:
                intent = IntentFactory.openTopics(community.id, community);
                startActivity(intent);
                break;
            case 10:
                if (community != null) {
                    intent = IntentFactory.openDocuments(-community.id);
                } else {
                    intent = IntentFactory.openDocuments(user.id);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPostLike(int pos, VKApiPost post) {

    }

    @Override
    public void onCommentReply(VKApiPost post, HashMap<Integer, AuthorHolder> authorHolders, VKApiComment comment) {
        // Opens the post with the comment to reply to passed as an extra.
        Intent intent = IntentFactory.openPostByType(post, authorHolders, true, false);
        intent.putExtra("arg.EXTRA_PARENT_COMMENT", comment);
        startActivity(intent);
    }

    @Override
    public void onCommentOpen(int ownerId, String id, String text) {
        // Community admins pass the community id along; everyone else passes 0. Nothing is started
        // when no intent is returned.
        Intent intent = IntentFactory.openProfileFull(ownerId, id, text,
                community != null && community.is_admin ? community.getId() : 0);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onVoteAdded(AddVoteCommand.VoteHolder holder, boolean added, ArrayList<Long> options) {

    }

    @Override
    public void onPostRepostAll(VKApiPost post, HashMap<Integer, AuthorHolder> authorHolders, boolean isAdmin) {
        startActivity(IntentFactory.openPostByType(post, authorHolders, isAdmin, true));
    }

    @Override
    public void onPostUnlike(int pos, VKApiPost post) {
        showLoading();
        // Pins or unpins depending on the post's current state; the success branch shows a
        // snackbar and reloads the wall.
        if (post.is_pinned) {
            unpinRequestId = VkSession.unpinPost(post.owner_id, post.id, commandReceiver);
        } else {
            pinRequestId = VkSession.pinPost(post.owner_id, post.id, commandReceiver);
        }
    }

    @Override
    public void onPostRepost(int position, VKApiPost post) {
        // Postponed posts (type 3) are published at once; other types open the editor with request
        // 1, whose OK result refreshes the wall.
        if (wallType == 3) {
            showLoading();
            publishRequestId = VkSession.publishPost(post, commandReceiver);
        } else {
            startActivityForResult(IntentFactory.openPostEditor(post, community), 1);
        }
    }

    @Override
    public void onPostShare(VKApiPost post) {
        showLoading();

        // The flag is flipped locally before removeFavePost goes out; on success the post leaves
        // the list only in wallType 1.
        post.is_favorite = !post.is_favorite;
        bookmarkRequestId = VkSession.removeFavePost(post, commandReceiver);
    }

    @Override
    public void onPostReport(int position, VKApiPost post) {

    }

    @Override
    public void onPostRestore(int position, VKApiPost post) {
        DialogFragment dlg = AttachmentUtils2.createReportDialog(post, 910);
        showDialog(dlg, "report_dialog");
    }

    @Override
    public void onPostDelete(int position, VKApiPost post) {
        String label = TheApp.getAppContext().getString(R.string.label_warning);
        String msg = TheApp.getAppContext().getString(R.string.label_delete_post_warning);
        String yes = TheApp.getAppContext().getString(R.string.label_yes);
        String no = TheApp.getAppContext().getString(R.string.label_no);

        // Passes the post's "owner_post" string as data under code 911, which onConfirm splits to
        // delete the post.
        DialogFragment dlg = MessageDialog.newInstanceFull(
                911, 0,
                label, msg, yes, true, post.getStringId(), 0, no);
        dlg.setCancelable(true);
        showDialog(dlg, "delete_dialog");
    }

    @Override
    public void onPostEdit(int position, VKApiPost post) {
        startActivityForResult(IntentFactory.openPostEditor(post, community), 0);
    }

    @Override
    public void onPostLike2(int pos, VKApiPost posts) {
        // Deletes without confirmation; an owner id of 0 falls back to the active account's id.
        sendDeletePost(ownerId != 0 ? ownerId : Integer.parseInt(GeneralPrefs.getActiveUserId()), posts.id);
    }

    @Override
    public void onPostponedClick() {
        // Only admins get the status editor, prefilled with the current status; its answer comes
        // back as -10006.
        if (adapter != null && adapter.isCurrentUserAdmin()) {
            String title = TheApp.getAppContext().getString(R.string.label_edit_status);
            String hint = TheApp.getAppContext().getString(R.string.label_hint_enter_status);
            DialogFragment dlg = TextInputDialog.create(-10006, title, null, hint,
                    adapter.getStatusText(), false);
            dlg.setCancelable(true);
            showDialog(dlg, "edit_dialog");
        }
    }

    @Override
    public void onPostponedListClick() {
        startActivity(IntentFactory.openWallPosts(ownerId));
    }

    /**
     * Users are stored under their own id and communities under the negated id, the same keys the
     * wall response uses, and the list is then redrawn.
     */
    public void addUserAuthor(VKApiUserFull u) {
        AuthorHolder holder = new AuthorHolder(u);
        authorHolders.put(u.id, holder);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addCommunityAuthor(VKApiCommunityFull c) {
        AuthorHolder holder = new AuthorHolder(c);
        authorHolders.put(-c.id, holder);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 0 comes from onPostEdit. The edited post is fetched by an "owner_id" tag; for
            // example owner -10 and id 55 give "-10_55". The owner argument is -1 when this wall
            // has an owner and 0 otherwise, and the newsRequestId branch then updates the item in
            // place.
            if (requestCode == 0) {
                Integer id = data.getIntExtra("id", 0);
                int requestOwnerId = this.ownerId != 0 ? -1 : 0;
                String tag = this.ownerId != 0 ? this.ownerId + "_" + id : VkSession.getInstance().getActiveUserId() + "_" + id;
                ArrayList<String> tags = new ArrayList<>(1);
                tags.add(tag);
                newsRequestId = VkSession.fetchPostsById(requestOwnerId, tags, commandReceiver);
                return;
            } else if (requestCode == 1) {
                Activity act = getActivity();
                if (act != null) {
                    act.setResult(Activity.RESULT_OK);
                }
                refresh();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void refresh() {
        // Calls made before onActivityCreated are ignored.
        if (adapter == null) {
            return;
        }

        offset = 0;
        loadWall();
    }

    protected void setLoadingMoreVisible(boolean loadingMoreVisible) {
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(loadingMoreVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setLoadingVisible(boolean loadingVisible) {
        // INVISIBLE rather than GONE keeps the list's layout in place while the loading view
        // shows. The swipe spinner and the host's refresh indicator are stopped even when loading
        // is being shown.
        if (recyclerView != null) {
            recyclerView.setVisibility(loadingVisible ? View.INVISIBLE : View.VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        Activity activity = getActivity();
        if (activity != null && activity instanceof RefreshFabActivity) {
            ((RefreshFabActivity) activity).stopRefreshing();
        }
    }

    @Override
    public void onCommandSuccess(String requestId, Object result) {
        if (TextUtils.equals(wallRequestId, requestId)) {

            // The authors in the page are cached first, so each PostAuthors built below can find
            // its author.
            ArrayList<PostAuthors> items = new ArrayList<>();
            VKApiPostsExtended extended = ((VKApiPostsExtended) result);
            VKList<VKApiUserFull> profiles = extended.profiles;
            if (profiles != null) {
                for (VKApiUserFull vkApiUserFull : profiles) {
                    AuthorHolder holder = new AuthorHolder(vkApiUserFull);
                    authorHolders.put(vkApiUserFull.id, holder);
                }

                // Group entries are read only inside the profiles null check.
                for (VKApiCommunityFull vkApiCommunityFull : extended.groups) {
                    AuthorHolder holder = new AuthorHolder(vkApiCommunityFull);
                    authorHolders.put(-vkApiCommunityFull.id, holder);
                }
            }

            for (VKApiPost vkApiPost : extended.items) {
                items.add(new PostAuthors(vkApiPost, authorHolders));
            }
            // hasMore stays true while pages contain any posts, and totalCount holds only this
            // page's size, which onLoadMore uses.
            totalCount = extended.items.size();
            hasMore = totalCount > 0;
            suggestsCount = extended.suggests;

            adapter.setMarket(extended.markets);
            FragmentActivity activity = getActivity();
            if (!TheApp.isReaderVariant() && activity != null && activity instanceof ProfileActivity) {
                ProfileActivity act = ((ProfileActivity) activity);
                VKList<VKApiMarket> markets = extended.markets;
                // Outside the reader variant, a ProfileActivity host learns whether any markets
                // came back.
                act.setMarketsAvailable(markets != null && markets.size() > 0);
            }
            // Later pages go through setItems and only hide the bottom spinner; the first page
            // replaces all items and hides the full-screen loader.
            if (offset > 0) {
                adapter.setItems(items, extended.suggests, extended.postponed);
                setLoadingMoreVisible(false);
            } else {
                adapter.replaceItems(items, extended.suggests, extended.postponed);

                if (headerHeight > 0 && scrollToHeaderPending) {
                    scrollToHeaderPending = false;
                    // A negative offset of the header height scrolls position 0 so the header sits
                    // under the header bar; this happens only once per fragment.
                    layoutManager.scrollToPositionWithOffset(0, -headerHeight);
                }

                setLoadingVisible(false);
            }
            setEmptyText(R.string.label_no_wall_posts);
        } else if (TextUtils.equals(newsRequestId, requestId)) {
            // Cleared first so a later response with the same id is not taken for this request;
            // the fetched posts replace their existing items.
            newsRequestId = null;
            ArrayList<PostAuthors> items = new ArrayList<>();
            VKApiNews news = ((VKApiNews) result);

            for (VKApiPost vkApiPost : news.items) {
                items.add(new PostAuthors(vkApiPost, authorHolders));
            }

            adapter.updateItems(items);
        } else if (TextUtils.equals(shareRequestId, requestId)) {
            handleVideoResult(result);
        } else if (TextUtils.equals(deleteRequestId, requestId)) {
            if (result != null) {
                // The result is an "owner_post" string. The post is removed, the empty text is
                // shown if the list is now empty, and RESULT_OK tells the caller that something
                // changed.
                String[] ids = ((String) result).split("_");

                int ownerId = Integer.parseInt(ids[0]);
                int postId = Integer.parseInt(ids[1]);

                adapter.removePost(ownerId, postId);
                dismissProgressDialog();
                showNoPosts();

                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
            }
        } else if (TextUtils.equals(publishRequestId, requestId)) {
            if (result != null) {
                // The result is the id of the published post, which leaves the postponed list.
                Integer id = ((Integer) result);
                adapter.removeItem(id);

                dismissProgressDialog();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
            }
        } else if (TextUtils.equals(repostRequestId, requestId)) {
            repostRequestId = null;
            if (result != null) {
                // The returned count is written onto the post that isPostPinned recorded.
                Integer likesCount = ((Integer) result);
                adapter.setLikesCount(pendingPost, likesCount);
            }
        } else if (TextUtils.equals(pendingPostRequest, requestId)) {
            pendingPostRequest = null;
            if (result != null) {
                // The count is set as the repost count, but only when the item being reposted is a
                // post.
                Integer likesCount = ((Integer) result);
                if (repostItem instanceof VKApiPost) {
                    adapter.setRepostsCount((VKApiPost) repostItem, likesCount);
                }
            }
        } else if (TextUtils.equals(pinRequestId, requestId) || TextUtils.equals(unpinRequestId, requestId)) {
            dismissProgressDialog();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The snackbar text depends on which of the two ids matched; the host is cast to
                // RefreshFabActivity and the wall reloads from offset 0.
                Integer postId = (Integer) result;
                ((RefreshFabActivity) activity).showSnackbar(TheApp.getAppContext()
                        .getString(TextUtils.equals(pinRequestId, requestId) ? R.string.post_pinned : R.string.post_unpinned));
                ((RefreshFabActivity) activity).startRefreshing();
                offset = 0;
                loadWall();
            }
        } else if (StringUtils.isSameText(statusRequestId, requestId)) {
            String status = (String) result;
            if (status != null) {
                // The new status is stored on the community when one is shown, otherwise on the
                // user; the redraw is posted to the loading view's message queue.
                if (community != null) {
                    community.status = status;
                } else {
                    user.status = status;
                }
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            dismissProgressDialog();
        } else if (StringUtils.isSameText(uploadRequestId, requestId)) {
            dismissProgressDialog();
        } else if (StringUtils.isSameText(favoriteRequestId, requestId)) {
            dismissProgressDialog();
        } else if (StringUtils.isSameText(bookmarkRequestId, requestId)) {
            // Only the bookmark list, type 1, drops the post.
            if (result != null && wallType == 1) {
                Integer postId = ((Integer) result);
                adapter.removeItem(postId);
            }
            dismissProgressDialog();
        } else {
            super.onCommandSuccess(requestId, result);
        }
    }

    @Override
    public void onCommandError(String requestId, ExceptionWithErrorCode ex, ApiTask<?> apiTask) {
        if (StringUtils.isSameText(wallRequestId, requestId)) {
            setLoadingVisible(false);
            setLoadingMoreVisible(false);
            // For the wall request, both loaders are hidden, and one specific error code and
            // subcode pair shows the closed-wall text instead of the default error handling.
            if (ex != null && ex.getErrorCode() == 16 && ex.getErrorSubcode() == 15) {
                setEmptyText(R.string.label_wall_closed);
            } else {
                super.onCommandError(requestId, ex, apiTask);
            }
        } else if (TextUtils.equals(shareRequestId, requestId) || TextUtils.equals(deleteRequestId, requestId)
                || TextUtils.equals(pinRequestId, requestId) || TextUtils.equals(unpinRequestId, requestId)
                || TextUtils.equals(publishRequestId, requestId)) {
            dismissProgressDialog();
            super.onCommandError(requestId, ex, apiTask);
        } else if (TextUtils.equals(repostRequestId, requestId)) {
            // The pending request is cleared and the like on the recorded post is toggled back.
            repostRequestId = null;
            adapter.toggleLike(pendingPost);
        } else if (TextUtils.equals(pendingPostRequest, requestId)) {
            // The request is cleared and the repost shown on the item is undone, but only when the
            // item is a post.
            pendingPostRequest = null;
            if (repostItem instanceof VKApiPost) {
                adapter.unrepost((VKApiPost) repostItem);
            }
        } else if (TextUtils.equals(newsRequestId, requestId)) {
            // A failed fetch of an edited post only clears the id, so the list keeps the old
            // version.
            newsRequestId = null;
        } else if (StringUtils.isSameText(statusRequestId, requestId) || StringUtils.isSameText(uploadRequestId, requestId)
                || StringUtils.isSameText(favoriteRequestId, requestId) || StringUtils.isSameText(bookmarkRequestId, requestId)) {
            dismissProgressDialog();
        } else {
            super.onCommandError(requestId, ex, apiTask);
        }
    }

    @Override
    public void onRefresh() {
    }

    public void setUser(VKApiUserFull user) {
        // Ignored before the adapter exists; otherwise the profile data is replaced and the row at
        // position 1 is redrawn.
        if (adapter != null) {
            this.user = user;
            adapter.setProfile(this.user, this.community);
            adapter.notifyItemChanged(1);
        }
    }

    public void setCommunity(VKApiCommunityFull community) {
        if (adapter != null) {
            this.community = community;
            adapter.setProfile(this.user, this.community);
            adapter.notifyItemChanged(1);
        }
    }

    @Override
    public void reload() {
        offset = 0;
        loadWall();
    }

    @Override
    public void onLoadMore() {
        AppLog.verbose(32);

        // Example: offset 0 and a full page (totalCount 20, hasMore true) go on to offset 20.
        // After an empty page, totalCount is 0 and hasMore is false, so 20 >= -1 holds and loading
        // stops.
        if (offset + WALL_PAGE_SIZE >= totalCount - 1 && !hasMore) {
            return;
        }

        offset += WALL_PAGE_SIZE;
        loadWall();
    }

    private void loadWall() {
        // A closed community the viewer has not joined gets no request; only the loader is hidden.
        if (community != null && community.is_closed == 1 && !community.is_member) {
            setLoadingVisible(false);
            return;
        }

        // The first page shows the full-screen loader and later pages show the bottom one.
        if (offset == 0) {
            setLoadingVisible(true);
        } else {
            setLoadingMoreVisible(true);
        }

        switch (wallType) {
            case 0:
                // A closed user profile without access shows the private-profile text instead of
                // fetching.
                if (user != null && user.is_closed && !user.can_access_closed) {
                    setLoadingVisible(false);
                    setEmptyText(R.string.label_profile_user_private);
                    return;
                }
                // The market data is asked for only when the shown community has a market.
                wallRequestId = VkSession.fetchWallPostsWithMarket(ownerId, wallFilter, community != null && community.market != null, offset, WALL_PAGE_SIZE, commandReceiver);
                break;

            case 1:
                wallRequestId = VkSession.fetchPostBookmarks(offset, WALL_PAGE_SIZE, commandReceiver);
                break;

            case 2:
                wallRequestId = VkSession.fetchWallPosts(ownerId, "suggests", offset, WALL_PAGE_SIZE, commandReceiver);
                break;

            case 3:
                wallRequestId = VkSession.fetchWallPosts(ownerId, "postponed", offset, WALL_PAGE_SIZE, commandReceiver);
                break;

            case 4:
                wallRequestId = VkSession.fetchBookmarkedPosts(offset, WALL_PAGE_SIZE, commandReceiver);
                break;
        }
    }

    public void sendDeletePost(int ownerId, int postId) {
        showLoading();
        // Shows progress; the deleteRequestId success branch removes the post and hides the
        // progress.
        deleteRequestId = VkSession.deletePost(ownerId, postId, commandReceiver);
    }

}
