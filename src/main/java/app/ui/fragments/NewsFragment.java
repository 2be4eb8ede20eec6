/*
 * Shows a news feed in a RecyclerView and keeps it in step with cached posts, network answers and
 * edits made elsewhere. Posts are read from the local news database on one background thread by
 * LoadFeedTask, and network requests go through VkSession. Each request returns a tag that is
 * stored in a field for its kind, and onCommandSuccess or onCommandError pick the branch by
 * matching the answer's tag against those fields. A null loadRequestTag means no feed request is
 * outstanding, which loadFeed needs before it starts another. Post actions arrive through
 * postListener, broadcast edits and deletions through postChangeReceiver, and editor results
 * through onActivityResult.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.MessagesActivity;
import com.welvevik.vkfree.ui.NavDrawerActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.ScrollableFragment;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.AdsFactory;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import ads.AdLoadManager;
import api.IntentFactory;
import api.VkSession;
import app.dialog.ImageConfirmDialog;
import app.dialog.MessageDialog;
import app.feed.ImageLoadingAdapter;
import app.feed.NewsFeedAdapter2;
import app.feed.OverlayImages;
import app.feed.PostActionsListener;
import app.feed.WallPresenter;
import app.feed.WidgetListener;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.AttachmentUtils2;
import app.util.CursorUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;
import app.vk.task.HideAdTask;
import app.vk.task.NewsFeedLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsFragment extends BasePostListFragment implements ScrollableFragment {
    /**
     * First wait in milliseconds after a failed read of cached posts. It doubles after every
     * failure, so four failed attempts sleep 200, 400, 800 and 1600 ms, 3000 ms in all.
     */
    private static final int DEF_RETRY_DELAY = 200;
    private static final int RETRY_DELAY_MULTIPLIER = 2;
    private static final int MAX_RETRY_COUNT = 4;
    /**
     * One minute: the least gap loadFeed allows between two background refreshes (mode 2).
     */
    private static final long REFRESH_INTERVAL = 60 * 1000;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected View loadingView;
    protected View loadingMoreView;
    /**
     * Created in onActivityCreated as a NewsFeedAdapter2, which is why the code casts it back to
     * that type to add, replace or update entries.
     */
    protected ImageLoadingAdapter presenter;
    /**
     * Wraps presenter, is the adapter set on the RecyclerView and gets ad load events from
     * feedHelper; saveScrollPosition asks it to map list positions.
     */
    private WallPresenter adapter;
    private AdLoadManager feedHelper;
    private String pendingActionTag;
    /**
     * Tag of the outstanding feed or post-by-id request; while it is non-null, loadFeed starts
     * nothing new.
     */
    protected String loadRequestTag;
    private String postRequestTag;
    private String ownerPostTag;
    private String deleteRequestTag;
    private String bannedRequestTag;
    /**
     * Set with each ban request: true when an ad was hidden, false when a source was banned;
     * onCommandSuccess reads it to skip the toast for ads.
     */
    private Boolean bannedByUser;
    /**
     * Post whose request is tracked by deleteRequestTag; the answer sets its likes count, an error
     * toggles its like back.
     */
    private VKApiPost pendingPost;
    private String pendingLikeTag;
    private String pendingFavoriteTag;
    /**
     * True while a next-page load runs, so repeated onScrolled calls near the end start only one
     * load; onCommandSuccess uses it to choose append or replace.
     */
    private boolean loadingMore = false;
    /**
     * Mode of the current request, read when the answer comes: 2 for a background refresh, 200 for
     * a new post, 201 for an edited post, any other value sends the result through LoadFeedTask.
     */
    private int loadType;
    // the owner of the post sent to the editor, a community's for its admin
    private int editedOwnerId;
    /**
     * Time of the last request that loadFeed started, in any mode; mode 2 measures
     * REFRESH_INTERVAL from it.
     */
    private long lastLoadTime;
    /**
     * Set once restoreScrollPosition has run, so later replace loads keep the current scroll
     * instead of jumping to the saved one.
     */
    private boolean scrolledToTop = false;
    /**
     * Layout manager state from the saved instance state; applied by the next replace load and
     * then cleared so it is used only once.
     */
    private Parcelable savedLayoutState;
    protected int feedType = 0;
    /**
     * Widget dialog type for onResume to show; 0 means none.
     */
    private int pendingDialogType;
    /**
     * Applies post deletions and edits made on other screens to the list while the fragment is
     * attached.
     */
    private BroadcastReceiver postChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welvevik.vkfree.POST_DELETED": {
                    // A missing extra reads as 0 for both ids.
                    int ownerId = intent.getIntExtra("com.welvevik.vkfree.EXTRA_OWNER_ID", 0);
                    int postId = intent.getIntExtra("com.welvevik.vkfree.EXTRA_POST_ID", 0);
                    ((NewsFeedAdapter2)presenter).removeItem(ownerId, postId);
                    break;
                }

                case "com.welvevik.vkfree.POST_EDITED": {
                    VKApiPost post = intent.getParcelableExtra("com.welvevik.vkfree.EXTRA_POST");
                    @SuppressWarnings("unchecked") HashMap<Integer, AuthorHolder> profiles =
                            (HashMap<Integer, AuthorHolder>)intent.getSerializableExtra("com.welvevik.vkfree.EXTRA_PROFILES");

                    // updateItems takes a list, so the edited post and its authors go in as a
                    // one-entry list.
                    NewsDatabase.NewsEntry newsEntry = new NewsDatabase.NewsEntry(post, profiles);
                    ArrayList<NewsDatabase.NewsEntry> items = new ArrayList<>(1);
                    items.add(newsEntry);
                    ((NewsFeedAdapter2)presenter).updateItems(items);
                    break;
                }
            }
        }
    };
    /**
     * Handles the widget header that onResume puts into the adapter through setNewPostsCount.
     */
    private WidgetListener widgetListener = new WidgetListener() {
        @Override
        public void onWidgetClose(int type) {
            Analytics.logEventWithParam("feature_widget", "widget_close_" + type);
            GeneralPrefs.setNewsWidgetShown(type, false);
            ((NewsFeedAdapter2)presenter).resetNewPostsCount();
        }

        @Override
        public void onWidgetClick(int type) {
            Analytics.logEventWithValue("widget_click", type);
            Analytics.logEventWithParam("feature_widget", "widget_click_" + type);
            showWidgetDialog(type);
        }
    };
    /**
     * Turns adapter actions into requests and screens; several callbacks act on what their code
     * does rather than what their names say, and the boolean ones return true once they have
     * acted.
     */
    private PostActionsListener postListener = new PostActionsListener() {
        @Override
        public void onCommentOpen(int uid, String name, String url) {
            Intent intent = IntentFactory.openProfileWithName(uid, name, url);
            if (intent != null) {
                openIntent(intent);
            }
        }

        @Override
        public void onCommentReply(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, VKApiComment comment) {
        }

        @Override
        public void onPostShare(VKApiPost post) {
            // The favorite flag is flipped on the post object before the request is answered; the
            // answer for pendingFavoriteTag only dismisses the progress dialog.
            showLoading();
            post.is_favorite = !post.is_favorite;
            pendingFavoriteTag = VkSession.removeFavePost(post, commandReceiver);
        }

        @Override
        public void onPostComment(VKApiPost post) {
            showLoading();
            // Same as onPostShare but adds the favorite, with the tag kept in pendingLikeTag.
            post.is_favorite = !post.is_favorite;
            pendingLikeTag = VkSession.addFavePost(post, commandReceiver);
        }

        @Override
        public void onPostRepostAll(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean comment) {
            openIntent(IntentFactory.openPost(post, profiles, comment));
        }

        @Override
        public void onPostUnlike(int position, VKApiPost post) {
        }

        @Override
        public void onPostLike(int position, VKApiPost post) {
        }

        @Override
        public void onUrlOpen(String url, String action) {
            // The single URL goes in a one-entry list because fetchVideosByIdForWall takes a list;
            // the answer is passed to handleVideoResult.
            ArrayList<String> attachments = new ArrayList<>(1);
            attachments.add(url);
            showLoading();
            postRequestTag = VkSession.fetchVideosByIdForWall(attachments, action, commandReceiver);
        }

        @Override
        public void onTagOpen(String tag) {
            openIntent(IntentFactory.openPostById(tag));
        }

        @Override
        public boolean isPostPinned(VKApiPost post) {
            // Starts a request only when none is outstanding and returns true; with one pending it
            // returns false and leaves pendingPost alone, so at most one runs at a time.
            if (deleteRequestTag == null) {
                pendingPost = post;
                deleteRequestTag = AttachmentUtils2.makeDeleteRequestTag(post, commandReceiver);
                return true;
            }
            return false;
        }

        @Override
        public void onPhotoOpen(String photoUrl, String accessKey, boolean preview) {
            Intent intent = IntentFactory.openLink(getActivity(), photoUrl, accessKey, preview, getTertiaryColor());
            if (intent != null) {
                openIntent(intent);
            }
        }

        @Override
        public void onVideoOpen(String accessKey, String videoUrl, String action) {
            openIntent(IntentFactory.openMap(accessKey, videoUrl, action));
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onVoteAdded(AddVoteCommand.VoteHolder holder, boolean topic, ArrayList<Long> answerIds) {
        }

        @Override
        public void onAttachmentOpen(VKApiPost post, VKAttachments.VKDrawableAttachment item) {
            AttachmentUtils2.openAttachment(NewsFragment.this, post, item);
        }

        @Override
        public boolean isPostLiked(VKApiPost post) {
            // Starts a repost to a chosen community.
            pickCommunityForRepost(post);
            return true;
        }

        @Override
        public boolean isPostFavorite(VKApiPost post) {
            // Starts a repost with a comment.
            startCommentRepost(post);
            return true;
        }

        @Override
        public boolean isPostHidden(VKApiPost post) {
            // Opens message selection with the post attached.
            openIntent(IntentFactory.openMessagesSelectionWithAttachments(post));
            return true;
        }

        @Override
        public boolean isPostSaved(VKApiPost item) {
            return false;
        }

        @Override
        public void onDocumentOpen(VKApiDocument document) {
            // GIF documents open directly, other documents get a dialog.
            if (document.isGif()) {
                openIntent(IntentFactory.openDocument(document));
            } else {
                showDialog(AttachmentUtils2.createDocumentDialog(document), "tag.doc");
            }
        }

        @Override
        public void onMarketOpen(VKApiMarket item) {
            openIntent(IntentFactory.openMarketDetails(item));
        }

        @Override
        public void onAlbumOpen(VKApiPhotoAlbum item) {
            openIntent(IntentFactory.openPhotoAlbum(item));
        }

        @Override
        public void onHashtagOpen(String hashtag) {
            // Request code 1002 with the hashtag as the id; onConfirm here only handles 1101, so
            // the confirmation goes to the superclass.
            DialogFragment dialog =
                    MessageDialog.newInstanceWithOptions(1002, 0,
                            TheApp.getAppContext().getString(R.string.label_warning), TheApp.getAppContext().getString(R.string.label_riaa_warning),
                            TheApp.getAppContext().getString(R.string.label_search), true, hashtag, 0);
            dialog.setCancelable(true);
            showDialog(dialog, "music_warning");
        }

        @Override
        public void onPostDelete(int position, VKApiPost post) {
            // Request code 11 with the post's string id; confirming is handled by the superclass
            // onConfirm.
            DialogFragment dialog =
                    MessageDialog.newInstanceFull(11, 0,
                            TheApp.getAppContext().getString(R.string.label_warning), TheApp.getAppContext().getString(R.string.label_delete_post_warning),
                            TheApp.getAppContext().getString(R.string.label_yes), true,
                            post.getStringId(), 0, TheApp.getAppContext().getString(R.string.label_no));
            dialog.setCancelable(true);
            showDialog(dialog, "delete_dialog");
        }

        @Override
        public void onPostReport(int position, VKApiPost post) {
            showLoading();
            // Ads are hidden through their ad data, other posts ban their source from the feed.
            if (post.isAd()) {
                bannedRequestTag = VkSession.hideAd(post.adInfo.getAdData(), HideAdTask.AdObjectType.AD, commandReceiver);
                bannedByUser = true;
            } else {
                bannedRequestTag = VkSession.addNewsfeedBan(post.getSourceId(), commandReceiver);
                bannedByUser = false;
            }
        }

        @Override
        public void onPostRestore(int position, VKApiPost post) {
            // Report dialog with request code 10.
            showDialog(AttachmentUtils2.createReportDialog(post, 10), "report_dialog");
        }

        @Override
        public void onPostEdit(int position, VKApiPost post) {
            // Kept for onActivityResult, which builds the "owner_post" id of the edited post from
            // it.
            editedOwnerId = post.getSourceId();
            Intent intent = IntentFactory.openPostEditor(post, null);
            startActivityForResult(intent, 1);
        }
    };
    /**
     * One thread, so LoadFeedTask instances run one after another and never read or sync the
     * database at the same time.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Reused by isRecyclerScrolled to avoid a new Rect on each call.
     */
    private Rect visibleRect = new Rect();
    /**
     * Set by restartFeed; once true, an empty load result no longer calls restartFeed again, which
     * stops an endless loop of empty cache reads and network restarts.
     */
    private boolean refreshPending;
    /**
     * True when the list can scroll up, or when its first child is clipped at the top (visible
     * rect top above 0); false for an empty list.
     */
    private boolean isRecyclerScrolled() {

        if (recyclerView.canScrollVertically(-1))
            return true;

        if (recyclerView.getLayoutManager().getChildCount() == 0)
            return false;

        recyclerView.getLayoutManager().getChildAt(0).getLocalVisibleRect(visibleRect);
        return visibleRect.top > 0;
    }

    /**
     * The feed type travels in the arguments and is read in onActivityCreated.
     */
    public static NewsFragment newInstance(int type) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("args.type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView already exists here.
        feedType = getArguments().getInt("args.type");
        updateTitle(feedType);
        feedHelper = AdsFactory.createNewsAds((BaseActivity)getActivity());

        // The order matters: the adapter must exist before WallPresenter wraps it, and
        // WallPresenter must be the ad listener before loadAds starts.
        presenter = new NewsFeedAdapter2(getActivity(), postListener, getSecondaryColor(), getAccentColor());
        ((NewsFeedAdapter2)presenter).setHeaderListener(widgetListener);

        adapter = new WallPresenter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);
        feedHelper.setListener(adapter);

        ((NavDrawerActivity)getActivity()).showNavigation();
        feedHelper.loadAds();
        // A null payload reads cached posts only; this constructor does not set fromDatabase, so
        // no sync runs, and an empty cache makes onPostExecute call restartFeed for a network
        // load.
        loadNewsAsync(LoadFeedTask.MODE_REPLACE, null);
    }

    @Override
    public void setTopMargin(int topMargin) {
        setLoadingTopMargin(topMargin);
    }

    protected void setupListView(View contentView, ViewGroup container) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = root.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Passes each scroll state change to the adapter.
                presenter.onItemSelected(newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (recyclerView.getChildCount() == 0)
                    return;

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // start loading the next page when close to the end of the list
                if (layoutManager.findLastVisibleItemPosition() >= presenter.getItemCount() - 5) {
                    // Example: with 40 items, seeing item 35 triggers it; loadMoreFeed ignores the
                    // call while loadingMore is true.
                    loadMoreFeed();
                }

                NavDrawerActivity activity = (NavDrawerActivity)getActivity();

                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (activity != null) {
                    // showCategory is 0 while one of the first three items is at the top.
                    // showToolbar is MIN_VALUE when the first visible position went down
                    // (scrolling up), 0 when it did not change and MAX_VALUE when it went up; e.g.
                    // 7 before and 5 now gives MIN_VALUE.
                    int showCategory = firstVisible <= 2 ? 0 : Integer.MAX_VALUE;
                    int showToolbar = Integer.MAX_VALUE;
                    if (lastFirstVisible - firstVisible > 0) {
                        showToolbar = Integer.MIN_VALUE;
                    } else if (lastFirstVisible == firstVisible) {
                        showToolbar = 0;
                    }
                    activity.onScrolled2(showCategory, showToolbar);
                }
                lastFirstVisible = firstVisible;
            }
        });
        loadingView = root.findViewById(R.id.loading);
        loadingMoreView = root.findViewById(R.id.loading_more);

        rootView = root;

        // Hook for subclasses; empty here.
        setupListView(root, recyclerView);

        return root;
    }

    @Override
    public void onDestroy() {
        // Null checks cover a fragment destroyed before onActivityCreated created the adapters.
        if (presenter != null) {
            presenter.destroy();
        }
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach.
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).unregisterReceiver(postChangeReceiver);
        super.onDetach();
    }

    @Override
    public void onFabClick() {
        Analytics.logEvent("post_news");
        // Request code 0 makes onActivityResult fetch the new post and insert it on top.
        startActivityForResult(IntentFactory.openNewPost(), 0);
        getActivity().overridePendingTransition(R.anim.fab_enter, 0);
    }

    @Override
    public void onRefresh() {
        // Nothing to refresh before onActivityCreated has built the adapter.
        if (presenter == null) {
            return;
        }
        restartFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so restoreScrollPosition can return to it after the next load.
        saveScrollPosition();
        if (presenter != null) {
            presenter.onPause();
        }
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.onResume();
        }
        if (adapter != null) {
            adapter.onResume();
        }
        // Both run on every resume; loadFeed throttles the feed refresh to once per
        // REFRESH_INTERVAL.
        feedHelper.refreshIfStale();
        refreshIfStale();

        // Reminder widgets are offered only while the adapter reports no new posts.
        if (!((NewsFeedAdapter2)presenter).hasNewPosts()) {
            long userStart = GeneralPrefs.getNewsWidgetsStartTs();
            // The first resume stores the start time that reminder delays count from.
            if (userStart == 0) {
                userStart = System.currentTimeMillis();
                GeneralPrefs.setNewsWidgetsStartTs(userStart);
            }

            long diff = System.currentTimeMillis() - userStart;
            long constTime = StringUtils.getIntConfig("widget_reminder_delay_hours", 24) * 3600 * 1000;
            long multiplier = 1;
            // each reminder step gets one more delay period since the first start
            for (int value: OverlayImages.reminderSteps) {
                // Example with the default 24-hour delay and 30 hours since start: the first step
                // needs under 24 hours and fails, the second needs under 48 and matches; past the
                // last step nothing is shown.
                if (diff < multiplier * constTime) {
                    // Either way the loop stops at the first matching step, so only that step can
                    // be shown.
                    if (!GeneralPrefs.isNewsWidgetShown(value)) {
                        Analytics.logEventWithParam("feature_widget", "widget_show_" + value);
                        ((NewsFeedAdapter2)presenter).setNewPostsCount(value);
                    }
                    break;
                }
                multiplier++;
            }
        }

        // A pending dialog wins over the join prompt and is cleared so it shows once.
        if (pendingDialogType > 0) {
            showWidgetDialog(pendingDialogType);
            pendingDialogType = 0;
        } else {
            int showCount = GeneralPrefs.getRateCounter();
            final int threshold = StringUtils.getIntConfig("show_group_join_count", 3);
            // Join prompt once the rate counter reaches the threshold (default 3) and it was not
            // shown yet; as a widget it uses type 0, as a dialog showWidgetDialog marks it shown.
            if (!GeneralPrefs.isJoinDShowed() && showCount >= threshold) {
                boolean asWidget = StringUtils.getBooleanConfig("show_group_join_as_widget", false);
                if (asWidget) {
                    Analytics.logEventWithParam("feature_widget", "widget_show_0");
                    ((NewsFeedAdapter2)presenter).setNewPostsCount(0);
                } else {
                    showWidgetDialog(0);
                }
            }
        }
    }

    /**
     * A non-null payload is converted to entries in the background; null reads the cached posts.
     */
    protected void loadNewsAsync(int loadMode, VKApiNews object) {
        new LoadFeedTask(loadMode, object)
                .executeOnExecutor(backgroundExecutor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewStateRestored and applied by the next replace load.
        outState.putParcelable("rv_state", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    public void requestOwnerPost(int ownerId, int postId) {
        showLoading();
        // The answer is an "ownerId_postId" string, which onCommandSuccess uses to remove the
        // entry.
        ownerPostTag = VkSession.deletePost(ownerId, postId, commandReceiver);
    }

    public int getFeedType() {
        return feedType;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            savedLayoutState = savedInstanceState.getParcelable("rv_state");
        }
    }

    /**
     * Maps a widget action code to a screen; 2, 3 and 5 open the same one, and unknown codes are
     * only logged.
     */
    public void onWidgetAction(int action) {
        Intent intent;
        Analytics.logEventWithValue("widget_action", action);
        Analytics.logEventWithParam("feature_widget", "widget_action_" + action);
        switch (action) {
        case 0:
            openIntent(IntentFactory.openOwnProfile());
            break;

        case 1:
            openIntent(IntentFactory.openMessagesSelectionType2());
            break;

        case 2:
        case 3:
        case 5:
            openIntent(IntentFactory.openSettingsType5());
            break;

        case 4:
            openIntent(IntentFactory.openSettingsType4());
            break;

        case 6:
            intent = new Intent(TheApp.getAppContext(), MessagesActivity.class);
            openIntent(intent);
            break;

        case 7:
            openIntent(IntentFactory.openSettingsType6());
            break;

        case 8:
            openIntent(IntentFactory.openSettingsType7());
            break;

        case 9:
            openIntent(IntentFactory.openSettingsType1());
            break;

        case 10:
            intent = new Intent(TheApp.getAppContext(), FriendsActivity.class);
            // Opens the friends screen on tab 3.
            intent.putExtra("extra.EXTRA_START_TAB", 3);
            openIntent(intent);
            break;
        }
    }

    /**
     * Reads posts off the main thread and applies them on it. The mode-only constructor sets
     * fromDatabase and syncs the database before reading; the payload constructor converts the
     * given news instead and shows the loading indicator at once.
     */
    private class LoadFeedTask extends AsyncTask<Void, Void, Void> {

        public static final int MODE_REPLACE = 0;
        public static final int MODE_ADD_API = 1;

        private ArrayList<NewsDatabase.NewsEntry> cachedPosts;
        private VKApiNews newsPayload;

        private boolean fromDatabase;
        /**
         * Per task, so each new task starts again at DEF_RETRY_DELAY.
         */
        private int retryDelayMs = DEF_RETRY_DELAY;
        private int loadMode;

        public LoadFeedTask(int mode) {
            super();
            loadMode = mode;
            fromDatabase = true;
        }

        public LoadFeedTask(int mode, VKApiNews posts) {
            super();

            newsPayload = posts;
            loadMode = mode;
            setLoadingVisible(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (newsPayload != null) {
                cachedPosts = NewsFeedLoader.collectNewsItems(newsPayload);
            } else {
                cachedPosts = new ArrayList<>();
                if (fromDatabase) {
                    try {
                        NewsDatabase.syncNews(feedType, null, 10);
                    } catch (ExceptionWithErrorCode e) {
                        e.printStackTrace();
                    }
                }

                // Up to MAX_RETRY_COUNT reads; a failed read sleeps even after the last attempt,
                // and cachedPosts is then left empty.
                for (int i = 0; i < MAX_RETRY_COUNT; ++i) {
                    if (tryLoadCachedPosts(cachedPosts, feedType)) {
                        break;
                    }

                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retryDelayMs *= RETRY_DELAY_MULTIPLIER;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty result triggers a network load unless one was already restarted; otherwise
            // the indicator is hidden and the entries are applied.
            if ((cachedPosts == null || cachedPosts.size() == 0) && !refreshPending) {
                restartFeed();
            } else {
                setLoadingVisible(false);
                switch (loadMode) {
                case MODE_ADD_API:
                    ((NewsFeedAdapter2)presenter).addItems(cachedPosts);
                    break;

                case MODE_REPLACE:
                    ((NewsFeedAdapter2)presenter).setItems(cachedPosts);

                    // Saved instance state comes first; the preference position is used only when
                    // none exists and only once.
                    if (savedLayoutState != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
                        savedLayoutState = null;
                    } else if (!scrolledToTop) {
                        restoreScrollPosition();
                    }
                    break;
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((NavDrawerActivity)activity).updateNavigation();
                }
            }
        }
    }

    /**
     * Fills items from the cached rows of one feed type and returns true, including for a null
     * cursor or no rows. It clears the list first so a retry does not add duplicates, skips rows
     * whose post cannot be read and stops early if the cursor gets closed. An
     * IllegalStateException returns false so the caller retries; any other throwable is rethrown
     * after the cursor is closed.
     */
    private static boolean tryLoadCachedPosts(ArrayList<NewsDatabase.NewsEntry> items, int type) {
        items.clear();
        Cursor cursor = null;
        try {
            cursor = NewsDatabase.queryNews(type);
            if (cursor != null && cursor.moveToFirst()) {
                AppLog.debug(128, "LoadCursorAsyncTask from database, count", cursor.getCount());
                do {
                    VKApiPost post = NewsDatabase.readPost(cursor);
                    if (post != null) {
                        @SuppressWarnings("unchecked") HashMap<Integer, AuthorHolder> profiles = NewsDatabase.getNewsProfiles(cursor);
                        NewsDatabase.NewsEntry newsEntry = new NewsDatabase.NewsEntry(post, profiles);
                        items.add(newsEntry);
                    }
                } while (!cursor.isClosed() && cursor.moveToNext());
            }
        } catch (IllegalStateException e) {
            if (cursor != null) {
                CursorUtils.closeQuietly(cursor);
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                CursorUtils.closeQuietly(cursor);
            }
            throw th;
        }

        if (cursor != null) {
            CursorUtils.closeQuietly(cursor);
        }
        return true;
    }

    /**
     * Marks a restart as done so an empty result cannot loop, then asks the network for a fresh
     * first page.
     */
    private void restartFeed() {
        refreshPending = true;
        loadFeed(LoadFeedTask.MODE_REPLACE);
    }

    /**
     * Starts a feed request only when none is outstanding; mode 2 also needs no earlier load or at
     * least 60 s since the last one. Example: the last load 40 s ago skips mode 2, while other
     * modes still run. When nothing starts, loadingMore is reset so a later scroll can try again.
     */
    public void loadFeed(int mode) {
        if (loadRequestTag == null) {
            // the background refresh (mode 2) runs at most once per interval
            if (mode != 2 || lastLoadTime <= 0 ||
                    System.currentTimeMillis() - lastLoadTime >= REFRESH_INTERVAL) {
                // Stored before sending so the answer knows how to be applied.
                loadType = mode;
                loadRequestTag = VkSession.loadNewsFeed(feedType, mode, commandReceiver);
                lastLoadTime = System.currentTimeMillis();
                return;
            }
        }

        loadingMore = false;
    }

    public void refreshIfStale() {
        // Background refresh only when loading news is enabled in preferences and the invisible
        // setting is off.
        if (GeneralPrefs.isLoadNews() && !GeneralPrefs.isInvisible()) {
            loadFeed(2);
        }
    }

    @Override
    public void refresh() {
        // Clearing is posted to the view's thread, so refresh can be called from any thread.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                ((NewsFeedAdapter2)presenter).clear();
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        // The cached posts are shown first; when the invisible setting is on, this is the only
        // load.
        loadNewsAsync(LoadFeedTask.MODE_REPLACE, null);

        if (!GeneralPrefs.isInvisible()) {
            // an answer still awaited is of the feed shown before
            loadRequestTag = null;
            loadingMore = false;
            restartFeed();
        }
    }

    protected void loadMoreFeed() {
        // One next-page load at a time; loadingMore is cleared when the answer or an error
        // arrives, or when loadFeed starts nothing.
        if (!loadingMore) {
            setLoadingVisible(true);
            loadingMore = true;
            loadFeed(LoadFeedTask.MODE_ADD_API);
        }
    }

    @Override
    protected void setLoadingVisible(final boolean visible) {
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (presenter.getItemCount() == 0) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (loadingMoreView != null) {
                            loadingMoreView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void setLoadingTopMargin(int margin) {
        if (loadingView != null) {
            // The cast needs the loading view to sit directly in a RelativeLayout in
            // fragment_list.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)loadingView.getLayoutParams();
            lp.topMargin = margin;
            loadingView.setLayoutParams(lp);
        }
    }

    /**
     * Stores the adapter position of the first visible row and its top offset, negative when it is
     * partly scrolled off. When that row maps to a negative position, the next row and its top are
     * stored instead; e.g. a row mapped to -1 is replaced by row 1 and getChildAt(1).getTop().
     */
    private void saveScrollPosition() {
        if (adapter != null && recyclerView != null) {
            int first = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int position = adapter.adapterPosition(first);
            int offset = (recyclerView.getChildCount() > 0) ? recyclerView.getChildAt(0).getTop() : 0;

            if (position < 0) {
                first++;
                position = adapter.adapterPosition(first);
                offset = (recyclerView.getChildCount() > 1) ? recyclerView.getChildAt(1).getTop() : 0;
            }

            GeneralPrefs.setFirstNewsPosition(position, offset, true);
        }
    }

    private void restoreScrollPosition() {
        Pair<Integer, Integer> point = GeneralPrefs.getFirstNewsPosition();
        // A stored position past the item count is skipped; scrolledToTop is still set, so the
        // restore is tried only once.
        if (point.first <= adapter.getItemCount()) {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(point.first, point.second);
        }

        scrolledToTop = true;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void reloadHelper() {
        feedHelper.refreshIfStale();
    }

    /**
     * Scrolls to the top and starts a task that syncs the database and reloads the list from it.
     */
    public void refreshWithNews(VKApiNews payload) {
        recyclerView.scrollToPosition(0);
        new LoadFeedTask(LoadFeedTask.MODE_REPLACE).executeOnExecutor(backgroundExecutor);
    }

    public void setFeedType(int newsType) {
        // Same type: no reload.
        if (feedType == newsType) {
            return;
        }

        feedType = newsType;
        GeneralPrefs.setNewsFeedType(feedType, false);
        refresh();
        updateTitle(feedType);
    }

    /**
     * Maps the feed type to the fragment tag; any type outside 1 to 5 gives "FEED".
     */
    public void updateTitle(int feedType) {
        String title;
        switch (feedType) {
        case 1:
            title = "PHOTOS";
            break;
        case 2:
            title = "VIDEOS";
            break;
        case 3:
            title = "SUGGESTIONS";
            break;
        case 4:
            title = "FRIENDS";
            break;
        case 5:
            title = "COMMUNITIES";
            break;
        default:
            title = "FEED";
            break;
        }
        setFragmentTag(title);
    }

    private void showWidgetDialog(int type) {
        // Type 0 is the join prompt; marking it shown stops onResume from offering it again.
        if (type == 0) {
            GeneralPrefs.setJoinDShowed(true, false);
        }
        Analytics.logEventWithParam("feature_widget", "widget_dialog_show_" + type);
        // Request code 12; not cancelable, so the user must pick an option.
        DialogFragment dialog = ImageConfirmDialog.create(12, type);
        dialog.setCancelable(false);
        showDialog(dialog, "widget_dialog");
    }

    public void setPendingDialogType(int pendingDialogType) {
        this.pendingDialogType = pendingDialogType;
    }

    @Override
    public void onConfirm(int requestCode, Object id) {
        switch (requestCode) {
        case 1101:
            // The progress dialog for this tag is dismissed when it succeeds or fails.
            pendingActionTag = AttachmentUtils2.makeActionTag(id, this);
            break;

        default:
            super.onConfirm(requestCode, id);
        }
    }

    /**
     * Matches the tag against each request field in order, and the first match handles it; tags of
     * no field here go to the superclass.
     */
    @Override
    public void onCommandSuccess(String tag, Object object) {
        AppLog.debug(32, "onRequestFinished: ", tag);

        if (StringUtils.isSameText(pendingActionTag, tag) || TextUtils.equals(pendingLikeTag, tag) || TextUtils.equals(pendingFavoriteTag, tag)) {
            dismissProgressDialog();
        } else if (StringUtils.isSameText(loadRequestTag, tag)) {
            // An empty answer ends the load without touching the list.
            if (object == null) {
                setLoadingVisible(false);
                loadingMore = false;
                loadRequestTag = null;
                return;
            }

            if (loadType == 2 && presenter.getItemCount() > 0) {
                // a full page of fresh posts means the feed is reloaded, otherwise they are only offered
                VKApiNews news = (VKApiNews)object;
                VKList items = news.items;
                // Example: 20 or more fresh items reload the list, while 12 items only offer a
                // snackbar and leave the list as it is. With an empty list, mode 2 falls through
                // to a normal load.
                if (items != null && items.size() >= 20) {
                    loadingMore = false;
                    loadRequestTag = null;

                    // Stores null through saveNextNews for this feed type before the fresh first
                    // page is loaded.
                    GeneralPrefs.saveNextNews(null, feedType, false);

                    restartFeed();
                    return;
                }

                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof NewsActivity) {
                    ((NewsActivity)activity).showNewNewsSnackbar(news);
                }
            } else {
                // 200 puts the new post at position 0; 201 replaces the matching entry.
                if (loadType == 200) {
                    ArrayList<NewsDatabase.NewsEntry> items = NewsFeedLoader.collectNewsItems((VKApiNews)object);
                    ((NewsFeedAdapter2)presenter).insertItems(items, 0);
                } else if (loadType == 201) {
                    ArrayList<NewsDatabase.NewsEntry> items = NewsFeedLoader.collectNewsItems((VKApiNews)object);
                    ((NewsFeedAdapter2)presenter).updateItems(items);
                } else {
                    // Conversion runs on the background thread: appended while loadingMore,
                    // otherwise the list is replaced.
                    loadNewsAsync(loadingMore ? LoadFeedTask.MODE_ADD_API : LoadFeedTask.MODE_REPLACE, (VKApiNews)object);
                }
            }
            // Cleared for every answer to this tag, so loadFeed can start the next request.
            loadingMore = false;
            loadRequestTag = null;
        } else if (TextUtils.equals(postRequestTag, tag)) {
            handleVideoResult(object);
        } else if (TextUtils.equals(ownerPostTag, tag)) {
            if (object != null) {
                // The answer is "ownerId_postId", split at the underscore.
                String[] ids = ((String)object).split("_");
                int ownerId = Integer.parseInt(ids[0]);
                int postId = Integer.parseInt(ids[1]);
                ((NewsFeedAdapter2)presenter).removeItem(ownerId, postId);
            }
            dismissProgressDialog();
        } else if (TextUtils.equals(deleteRequestTag, tag)) {
            // Cleared first so isPostPinned can accept a new request; the answer is the new likes
            // count.
            deleteRequestTag = null;
            if (object != null) {
                ((NewsFeedAdapter2)presenter).setLikesCount(pendingPost, (Integer)object);
            }
        } else if (TextUtils.equals(pendingPostRequest, tag)) {
            // The answer is the new repost count, applied only when repostItem is a post.
            pendingPostRequest = null;
            if (object != null && repostItem instanceof VKApiPost) {
                ((NewsFeedAdapter2)presenter).setRepostsCount((VKApiPost)repostItem, (Integer)object);
            }
        } else if (TextUtils.equals(bannedRequestTag, tag)) {
            dismissProgressDialog();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (!bannedByUser) {
                    // A negative answer shows the group message, any other the user message;
                    // hidden ads show no toast.
                    Toast.makeText(activity, TheApp.getAppContext().getString((Integer)object < 0 ? R.string.news_banned_group : R.string.news_banned_user),
                            Toast.LENGTH_SHORT).show();
                }
                ((NavDrawerActivity)activity).clearBanState();
                // The list is restarted so the banned source's posts go away.
                onRefresh();
            }
        } else {
            super.onCommandSuccess(tag, object);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode error, ApiTask<?> task) {
        if (TextUtils.equals(postRequestTag, tag) || TextUtils.equals(ownerPostTag, tag) ||
                TextUtils.equals(pendingActionTag, tag)) {
            dismissProgressDialog();
        } else if (TextUtils.equals(deleteRequestTag, tag)) {
            deleteRequestTag = null;
            ((NewsFeedAdapter2)presenter).toggleLike(pendingPost);
            return;
        } else if (TextUtils.equals(pendingPostRequest, tag)) {
            pendingPostRequest = null;
            if (repostItem instanceof VKApiPost) {
                ((NewsFeedAdapter2)presenter).undoRepost((VKApiPost)repostItem);
            }
            return;
        } else if (TextUtils.equals(loadRequestTag, tag)) {
            loadingMore = false;
        } else if (TextUtils.equals(bannedRequestTag, tag) || TextUtils.equals(pendingLikeTag, tag) ||
                TextUtils.equals(pendingFavoriteTag, tag)) {
            dismissProgressDialog();
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((NavDrawerActivity)activity).updateNavigation();
        }

        super.onCommandError(tag, error, task);
        setLoadingVisible(false);

        if (TextUtils.equals(loadRequestTag, tag)) {
            // Cleared so loadFeed can start a new request.
            loadRequestTag = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 0 comes from a new post, code 1 from an edit. The "owner_post" id uses
        // editedOwnerId for an edit and the active user for a new post; e.g. owner -15 and id 42
        // give "-15_42".
        if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            Integer id = intent.getIntExtra("id", 0);
            String test = (requestCode == 1 ? String.valueOf(editedOwnerId) : VkSession.getInstance().getActiveUserId()) + "_" + id;
            ArrayList<String> items = new ArrayList<>(1);
            items.add(test);

            // 201: an edited post is updated in place, 200: a new post is inserted on top
            loadType = requestCode == 1 ? 201 : 200;

            // The request reuses loadRequestTag so its answer takes the 200 or 201 branch in
            // onCommandSuccess; an earlier feed request's answer then no longer matches any tag.
            loadRequestTag = VkSession.fetchPostsById(feedType, items, commandReceiver);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered on the application context; one filter per action, both on the same receiver.
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(TheApp.getAppContext());
        broadcast.registerReceiver(postChangeReceiver, new IntentFilter("com.welvevik.vkfree.POST_DELETED"));
        broadcast.registerReceiver(postChangeReceiver, new IntentFilter("com.welvevik.vkfree.POST_EDITED"));
    }

    @Override
    public boolean canScrollUp() {
        // Lets the host tell whether the list sits at its top.
        return isRecyclerScrolled();
    }
}
