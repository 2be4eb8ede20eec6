/*
 * Shows an owner's photo albums in a grid under a header bar. Built-in albums that have photos
 * become header rows, and regular albums fill the grid. The host activity supplies the header gap
 * and toolbar height in onAttach, onCreateView inflates the views, and onActivityCreated reads the
 * owner id, builds the adapter and layout manager and starts the first load. Each load stores a
 * request tag, and onCommandSuccess rebuilds the adapter only for the reply whose id matches it.
 * Album and photo taps, and albums created through the edit screen, are forwarded to the host
 * through a weakly held listener.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AlbumHolder;
import app.feed.PhotoAlbumAdapter;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.util.ScrollListener;
import app.vk.task.ApiTask;

import api.IntentFactory;
import api.VkSession;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.RefreshFabActivity;
import com.welvevik.vkfree.ui.ScrollableFragment;
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.GridLayoutManagerWithHeader;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.ui.view.SpacingDecoration;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPhotoArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class AlbumsFragment extends BaseFragment implements ScrollableFragment, AlbumHolder.AlbumListener {
    /**
     * Zero loads the current user's albums; a negative value is negated into the id passed to the
     * album editor.
     */
    private int ownerId;
    /**
     * Cleared on the first successful load, so the offset scroll to row 0 happens only once.
     */
    private boolean needsInitialScroll = true;
    private int toolbarHeight;
    private RecyclerView albumsList;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View emptyView;
    private PhotoAlbumAdapter adapter;
    private Rect tempRect = new Rect();
    /**
     * Set only when the host implements AlbumsListener, so each callback reads it and skips when
     * it is null or the referent has been cleared.
     */
    private WeakReference<AlbumsListener> callbackRef;
    protected View rootView;
    /**
     * Comes from the host in onAttach and, after recreation, from saved state; it sizes the empty
     * view and offsets the loading view, empty view and refresh spinner.
     */
    private int headerBarGap;
    /**
     * Running sum of scroll deltas, read by canScrollUp.
     */
    private int scrollY;

    private GridLayoutManagerWithHeader layoutManager;
    /**
     * Tag of the latest album request; replies carrying other ids go to the base class.
     */
    protected String requestTag;

    public interface AlbumsListener {
        public void onAlbumSelected(VKApiPhotoAlbum album, ImageView cover, boolean addAlbum);

        public void onPhotoSelected(VKApiPhotoAlbum album, VKApiPhoto photo, int position, ImageView cover);
    }

    public static AlbumsFragment newInstance(int ownerId) {
        AlbumsFragment fragment = new AlbumsFragment();

        Bundle args = new Bundle();
        args.putInt("arg.ownerId", ownerId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Overwrites requestTag, so a reply to any earlier request no longer matches and is passed to
     * the base class instead of rebuilding the list.
     */
    private void loadAlbums() {
        setLoadingVisible(true);

        if (ownerId == 0) {
            requestTag = VkSession.fetchPhotoAlbums(commandReceiver);
        } else {
            requestTag = VkSession.fetchOwnerPhotoAlbums(commandReceiver, ownerId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        View v = inflater.inflate(R.layout.fragment_albums, container, false);
        rootView = v;

        loadingView = v.findViewById(R.id.loading);
        albumsList = (RecyclerView) v.findViewById(R.id.albums_list);
        // Stays hidden until the first load finishes; setLoadingVisible later switches it between
        // INVISIBLE and VISIBLE.
        albumsList.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.empty_text);

        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        // headerBarGap here holds the value from onAttach, which runs before onCreateView; the
        // saved value is restored only later, in onActivityCreated.
        lp.height = DimensionUtils.getDisplayHeight() - headerBarGap;

        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);

        return v;
    }

    @Override
    public void onDestroy() {
        // The adapter is created in onActivityCreated, so it can still be null if the fragment is
        // destroyed before that.
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    public void addAlbum(VKApiPhotoAlbum album) {
        adapter.addAlbum(album);
    }

    public void removeAlbum(VKApiPhotoAlbum album) {
        adapter.removeAlbum(album);
    }

    @Override
    public void onFabClick() {
        int gid = 0;
        // Only negative owner ids give a nonzero id: ownerId -42 opens the editor with 42, while 0
        // or 7 open it with 0.
        if (ownerId < 0) {
            gid = -ownerId;
        }
        Intent i = IntentFactory.openEditAlbum(null, gid);
        // Request code 1 is the code onActivityResult checks for the created album.
        startActivityForResult(i, 1);
    }

    @Override
    public void reload() {
        // Before onActivityCreated there is no adapter or layout manager to fill, so reload does
        // nothing.
        if (adapter == null) return;

        loadAlbums();
    }

    @Override
    public void onMoreClick(VKApiPhotoAlbum album, ImageView cover) {
        AlbumsListener cb = callbackRef != null ? callbackRef.get() : null;
        if (cb != null) {
            cb.onAlbumSelected(album, cover, false);
        }
    }

    @Override
    public void onPhotoClick(VKApiPhotoAlbum album, VKApiPhoto photo, int position, ImageView cover) {
        AlbumsListener cb = callbackRef != null ? callbackRef.get() : null;
        if (cb != null) {
            cb.onPhotoSelected(album, photo, position, cover);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            adapter.onClear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mHeaderBarGap", headerBarGap);
    }

    @Override
    public boolean canScrollUp() {
        // With no laid-out children this reports that the list cannot scroll up, even if scrollY
        // still holds an old value.
        if (albumsList.getLayoutManager().getChildCount() == 0) {
            return false;
        }
        return scrollY > 0;
    }

    @Override
    public void onRefresh() {
        loadAlbums();
    }

    @Override
    public void onCommandError(String requestId, ExceptionWithErrorCode exception, ApiTask<?> task) {
        AppLog.verboseTagged(32);
        super.onCommandError(requestId, exception, task);

        // Only an error for the current album request clears the loading state; the base class
        // handles the rest.
        if (TextUtils.equals(requestTag, requestId)) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onCommandSuccess(String requestId, Object data) {
        AppLog.debug(32, "onRequestFinished: ", requestId);

        if (TextUtils.equals(requestTag, requestId)) {
            int non_empty_count = 0;
            // The reply to the album request is expected to map each album to its photos.
            Map<VKApiPhotoAlbum, VKPhotoArray> photoMap = (Map<VKApiPhotoAlbum, VKPhotoArray>) data;
            Set<VKApiPhotoAlbum> keys = photoMap.keySet();
            ArrayList<VKApiPhotoAlbum> events_albums = new ArrayList<>();
            ArrayList<VKApiPhotoAlbum> albums = new ArrayList<>();

            // Albums with negative ids are the built-in ones shown as header rows
            for (VKApiPhotoAlbum album : keys) {
                if (album.id < 0) {
                    events_albums.add(album);
                }
                else {
                    albums.add(album);
                }
            }

            // Clearing first means a reload replaces the previous header rows instead of appending
            // to them.
            adapter.clear();

            for (VKApiPhotoAlbum album : events_albums) {
                // Ids -1001 and -1000 always get a localized title; -7, -6 and -15 get one only
                // when the server sent an empty title.
                if (album.id == -1001) {
                    album.title = getString(R.string.label_photos_with_user);
                }
                else if (album.id == -1000) {
                    album.title = getString(R.string.label_all_photos);
                }
                else if (album.id == -7 && TextUtils.isEmpty(album.title)) {
                    album.title = getString(R.string.label_wall_photos);
                }
                else if (album.id == -6 && TextUtils.isEmpty(album.title)) {
                    album.title = getString(R.string.label_profile_photos);
                }
                else if (album.id == -15 && TextUtils.isEmpty(album.title)) {
                    album.title = getString(R.string.label_saved_photos);
                }

                VKPhotoArray items = photoMap.get(album);
                // An entry is added only when both the reported count and the array size are
                // positive, so a built-in album without photos gets no header row.
                if (items != null && items.getCount() > 0) {
                    if (items.size() > 0) {
                        adapter.addEntry(album, items);
                        non_empty_count++;
                    }
                }
            }
            // The header count is one more than the number of non-empty built-in albums, so two
            // such albums give 3.
            layoutManager.setHeaderCount(non_empty_count + 1);
            adapter.setItems(albums);

            // Runs at most once, and only when the host reported a toolbar height; it places the
            // top of row 0 toolbarHeight pixels above the list's top edge.
            if (toolbarHeight > 0 && needsInitialScroll) {
                needsInitialScroll = false;
                layoutManager.scrollToPositionWithOffset(0, -toolbarHeight);
            }

            // The empty view shows only when no albums came back at all; built-in albums without
            // photos still keep it hidden.
            emptyView.setVisibility(events_albums.isEmpty() && albums.isEmpty() ? View.VISIBLE : View.GONE);

            setLoadingVisible(false);
        }
        else {
            super.onCommandSuccess(requestId, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved gap overrides the one read in onAttach.
            headerBarGap = savedInstanceState.getInt("mHeaderBarGap");
        }

        Bundle args = getArguments();
        ownerId = args.getInt("arg.ownerId");

        if (headerBarGap > 0) {
            // Uses integer division of the gap minus the toolbar height: a gap of 200 and a
            // toolbar of 56 shift each view down 72 pixels.
            loadingView.setTranslationY((headerBarGap - toolbarHeight) / 2);
            emptyView.setTranslationY((headerBarGap - toolbarHeight) / 2);
        }

        if (refreshLayout != null) {
            refreshLayout.setProgressTranslationY(headerBarGap);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadAlbums();
                }
            });
        }

        final int spanCount =  TheApp.getAppContext().getResources().getInteger(R.integer.album_grid_columns);
        adapter = new PhotoAlbumAdapter(getActivity(), headerBarGap, this, spanCount);
        layoutManager = new GridLayoutManagerWithHeader(getActivity(), spanCount);
        albumsList.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.photos_list_spacing)));
        albumsList.setLayoutManager(layoutManager);
        // Scroll state changes go to the adapter. The running offset is kept in scrollY and passed
        // to a ScrollListener host with the toolbar height added, so 100 pixels scrolled under a
        // 56-pixel toolbar reports 156.
        albumsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalScrolled;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                adapter.onItemSelected(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalScrolled += dy;
                scrollY = totalScrolled;
                Activity activity = getActivity();
                if (activity instanceof ScrollListener) {
                    ((ScrollListener) activity).onScrolled2(totalScrolled + toolbarHeight, dy);
                }
            }
        });
        albumsList.setAdapter(adapter);

        // The first load starts only after the adapter and layout manager exist, because
        // onCommandSuccess uses both.
        loadAlbums();
    }

    @Override
    public void setTopMargin(int offset) {
        // Assumes the root view's parent supplies margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        lp.topMargin = offset;
        rootView.setLayoutParams(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the create request from onFabClick, carrying an album
        // extra, adds the album; the listener then gets a null cover and addAlbum set to true.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            VKApiPhotoAlbum album = data.getParcelableExtra("extra.EXTRA_ALBUM");
            if (album != null) {
                adapter.addAlbum(album);
                AlbumsListener albumsListener = callbackRef != null ? callbackRef.get() : null;
                if (albumsListener != null) {
                    albumsListener.onAlbumSelected(album, null, true);
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AlbumsListener) {
            callbackRef = new WeakReference<>((AlbumsListener) activity);
        }

        // Read here so the values exist before onCreateView sizes the empty view.
        if (activity instanceof HeaderBarHost) {
            headerBarGap = ((HeaderBarHost)activity).getHeaderBarGap();
            toolbarHeight = ((HeaderBarHost)activity).getToolbarHeight();
        }
    }

    @Override
    protected void setLoadingVisible(boolean visible) {
        // INVISIBLE keeps the list laid out while the loading view shows.
        albumsList.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (refreshLayout != null) {
            // The swipe spinner is stopped whether loading is shown or hidden, and a
            // RefreshFabActivity host is also told to stop refreshing.
            refreshLayout.setRefreshing(false);
        }

        final Activity a = getActivity();
        if (a != null && a instanceof RefreshFabActivity) {
            ((RefreshFabActivity) a).stopRefreshing();
        }
    }
}
