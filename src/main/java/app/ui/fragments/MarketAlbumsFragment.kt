/*
 * Shows a grid of market products with album headers, loaded from the VK API page by page.
 * onAttach reads header and toolbar sizes from the host, onCreate reads owner and album ids from
 * the arguments, and onViewCreated builds the adapter, grid and scroll listener before starting
 * the first load. loadAlbums chooses one of three requests by mode and offset and stores its id,
 * and onCommandSuccess handles only the response with that id, replacing or appending items and
 * updating totalCount. Reaching the last item calls loadMore, which asks for another page only
 * while fewer than totalCount items are loaded. refresh, reload, onResume and onDestroyView all
 * use itemsAdapter, so they must not run before onViewCreated has created it.
 */
package app.ui.fragments

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import api.IntentFactory
import api.VkSession
import app.feed.AlbumsAdapter
import app.util.DimensionUtils
import app.util.AppLog
import app.util.ScrollListener
import app.vk.task.ApiTask
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.RefreshFabActivity
import com.welvevik.vkfree.ui.ScrollableFragment
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout
import com.welvevik.vkfree.ui.view.GridLayoutManagerWithHeader
import com.welvevik.vkfree.ui.view.HeaderBarHost
import com.welvevik.vkfree.ui.view.SpacingDecoration
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.model.VKApiMarket
import com.vk.sdk.api.model.VKApiMarketAlbum
import com.vk.sdk.api.model.VKMarketArray
import com.vk.sdk.api.model.VkApiMarketsWithAlbums
import java.lang.ref.WeakReference

/**
 * Implements the ScrollableFragment hooks (refresh, reload, canScrollUp, setTopMargin) that a host
 * activity calls.
 */
class MarketAlbumsFragment : BaseFragment(), ScrollableFragment {

    /**
     * The host activity can implement this; onAttach stores it weakly and it reaches the adapter
     * in onViewCreated.
     */
    interface OnMarketClickListener {
        fun onAlbumClick(album: VKApiMarketAlbum)
        fun onMarketClick(market: VKApiMarket)
    }

    private var emptyView: View? = null
    private lateinit var recyclerView: RecyclerView
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingMoreView: View? = null
    private lateinit var itemsAdapter: AlbumsAdapter
    private lateinit var rootView: View
    private var layoutManager: GridLayoutManagerWithHeader? = null
    private var ownerId: Int = 0
    private var albumId: Int = 0
    private val pageSize = 100
    /**
     * Item count reported by the server; loadMore stops paging once loadedCount reaches it.
     */
    private var totalCount: Int = 0
    /**
     * Comes from a HeaderBarHost in onAttach, is restored from saved state, and is replaced in
     * all-albums mode.
     */
    private var headerBarGap: Int = 0
    /**
     * Makes the initial scroll past the toolbar happen only on the first successful response.
     */
    private var isFirstLoad: Boolean = true
    private var topBarHeight: Int = 0
    private val tmpRect = Rect()
    /**
     * Running sum of dy values from the scroll listener, used by canScrollUp and reported to the
     * host.
     */
    private var scrollY: Int = 0
    /**
     * Id of the latest request; responses carrying another id are passed to the superclass
     * instead.
     */
    private var requestId: String? = null
    private var listenerRef: WeakReference<OnMarketClickListener>? = null
    private var columnCount: Int = 0
    private var isAllAlbums: Boolean = false
    private var loadingView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both factories always set a Bundle, and missing keys read as 0, so the no-argument
        // factory gives all-albums mode.
        val args = arguments!!
        ownerId = args.getInt(ARG_OWNER_ID)
        albumId = args.getInt(ARG_ALBUM_ID)
        isAllAlbums = ownerId == 0 && albumId == 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.verboseTagged(32)

        // All-albums mode uses a layout without pull-to-refresh, so swipeRefreshLayout can be null
        // there.
        rootView = inflater.inflate(
            if (isAllAlbums) R.layout.fragment_list else R.layout.fragment_list_pull_refresh,
            container,
            false
        )
        // The list stays hidden until setLoadingVisible(false) runs after the first response or
        // error.
        rootView.findViewById<View>(android.R.id.list)?.visibility = View.GONE
        // headerBarGap is already set here because onAttach runs before onCreateView, so the empty
        // text fills the screen below the header.
        rootView.findViewById<View>(R.id.empty_text)?.layoutParams?.height =
            DimensionUtils.getScreenHeight() - headerBarGap

        return rootView
    }

    override fun onDestroyView() {
        itemsAdapter.destroy()
        super.onDestroyView()
    }

    override fun pickAlbum() {
        val intentOpenEditAlbum = IntentFactory.openEditAlbum(
            null,
            if (ownerId < 0) -ownerId else 0
        )
        startActivityForResult(intentOpenEditAlbum, REQUEST_CODE_PICK_ALBUM)
    }

    override fun refresh() {
        itemsAdapter.clear()
        loadAlbums()
    }

    override fun onResume() {
        super.onResume()
        itemsAdapter.onRefresh()
    }

    override fun onPause() {
        super.onPause()
        itemsAdapter.onClear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated so the gap survives recreation.
        outState.putInt("headerBarGap", headerBarGap)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = view.findViewById(R.id.loading)
        emptyView = view.findViewById(R.id.empty_text)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        loadingMoreView = view.findViewById(R.id.loading_more)
        recyclerView = view.findViewById(android.R.id.list)!!

        if (savedInstanceState != null) {
            headerBarGap = savedInstanceState.getInt("headerBarGap")
        }
        if (headerBarGap > 0) {
            // Centres loading and empty views in the space the header leaves below the toolbar,
            // e.g. gap 200 and toolbar 56 give a shift of 72 px. It uses the gap before the
            // all-albums override below.
            loadingView?.translationY = ((headerBarGap - topBarHeight) / 2).toFloat()
            emptyView?.translationY = ((headerBarGap - topBarHeight) / 2).toFloat()
        }

        if (isAllAlbums) {
            // All-albums mode sets the gap to status bar height plus 48 dp.
            headerBarGap = DimensionUtils.getStatusBarHeight(activity) + DimensionUtils.dpToPx(48)
        }

        swipeRefreshLayout?.setProgressTranslationY(headerBarGap)

        swipeRefreshLayout?.setOnRefreshListener {
            itemsAdapter.clear()
            loadAlbums()
        }

        columnCount = TheApp.getAppContext().resources.getInteger(R.integer.album_grid_columns)
        // The adapter takes headerBarGap, so it has to be built after the gap is final.
        itemsAdapter = AlbumsAdapter(requireActivity().baseContext, headerBarGap, listenerRef, columnCount)

        layoutManager = GridLayoutManagerWithHeader(activity, columnCount)

        // add space between items
        val gap = resources.getDimensionPixelSize(R.dimen.photos_list_spacing)
        val span = DimensionUtils.dpToPx(8)
        recyclerView.addItemDecoration(SpacingDecoration(gap, span))

        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var totalDy = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                itemsAdapter.onItemSelected(newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalDy += dy
                scrollY = totalDy

                val host = activity
                if (host is ScrollListener) {
                    // Passes the offset including toolbar height, so the host gets the position
                    // relative to the top of the screen.
                    host.onListScrolled(scrollY + topBarHeight, dy)
                }

                // check if scrolling to the end of list and load more
                layoutManager?.findLastVisibleItemPosition()?.let { lastVisibleItem ->
                    if (lastVisibleItem == itemsAdapter.itemCount - 1) {
                        // loadMore decides whether another page is actually needed.
                        loadMore()
                    }
                }
            }
        })
        recyclerView.adapter = itemsAdapter

        loadAlbums()
    }

    fun loadMore() {
        val count = itemsAdapter.loadedCount()
        // With 100 loaded and totalCount 250 this loads; 0 loaded or 250 loaded does nothing,
        // since the first page comes from other paths.
        if (count in 1 until totalCount) {
            loadAlbums()
        }
    }

    override fun canScrollUp(): Boolean {
        // A list with no laid-out children cannot scroll up, whatever scrollY holds.
        if (recyclerView.layoutManager!!.childCount == 0) {
            return false
        }

        return scrollY > 0
    }

    override fun reload() {
        itemsAdapter.clear()
        loadAlbums()
    }

    override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        AppLog.verboseTagged(32)
        super.onCommandError(requestId, error, failedCommand)

        // Errors for older requests leave the loading state untouched.
        if (TextUtils.equals(this.requestId, requestId)) {
            setLoadingVisible(false)
        }
    }

    override fun onCommandSuccess(requestId: String, responseData: Any) {
        AppLog.debug(32, "onRequestFinished: ", requestId)

        if (TextUtils.equals(this.requestId, requestId)) {
            // The combined response replaces both items and albums, and totalCount becomes the
            // size of this list.
            if (responseData is VkApiMarketsWithAlbums) {
                val list = responseData.markets
                if (list != null) {
                    itemsAdapter.setItems(list)
                    itemsAdapter.setAlbums(responseData.albums)
                    totalCount = list.count
                }
            } else if (responseData is VKMarketArray) {
                // A paged response replaces items when nothing is loaded and appends otherwise, so
                // offsets stay in line with loadedCount.
                totalCount = responseData.count
                if (itemsAdapter.loadedCount() == 0) {
                    itemsAdapter.setItems(responseData)
                } else {
                    itemsAdapter.addItems(responseData)
                }
            }

            // Set to 2 after every successful response.
            layoutManager!!.setHeaderCount(2)

            if (topBarHeight > 0 && isFirstLoad) {
                isFirstLoad = false
                // A negative offset scrolls the first row under the toolbar, once only.
                layoutManager?.scrollToPositionWithOffset(0, -topBarHeight)
            }

            // The empty text appears only if nothing at all is loaded after the response.
            emptyView?.visibility = if (itemsAdapter.loadedCount() == 0) View.VISIBLE else View.GONE

            setLoadingVisible(false)
            setLoadingMoreVisible(false)
        } else {
            super.onCommandSuccess(requestId, responseData)
        }
    }

    override fun setTopMargin(topMargin: Int) {
        val lp = rootView.layoutParams
        // With margin params the whole root moves; otherwise only the loading and empty views
        // move, and their params must be RelativeLayout params or the cast throws.
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = topMargin
            rootView.layoutParams = lp
        } else {
            loadingView?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = topMargin
                it.layoutParams = params
            }
            emptyView?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = topMargin
                it.layoutParams = params
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is OnMarketClickListener) {
            listenerRef = WeakReference(activity as OnMarketClickListener)
        }
        if (activity is HeaderBarHost) {
            // Read here so onCreateView and onViewCreated can use the sizes.
            headerBarGap = activity.getHeaderBarGap()
            topBarHeight = activity.getToolbarHeight()
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        // INVISIBLE keeps the list's layout space while the spinner shows.
        this.recyclerView.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        this.loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
        // The pull-to-refresh spinner and the host's refresh indicator stop even when showing the
        // loader, since the full loader replaces them.
        swipeRefreshLayout?.isRefreshing = false

        val host = activity
        if (host is RefreshFabActivity) {
            host.stopRefreshing()
        }
    }

    private fun loadAlbums() {
        // The offset is the loaded count: 0 shows the full-screen loader, anything more shows only
        // the footer.
        val offset = itemsAdapter.loadedCount()
        if (offset == 0) {
            setLoadingVisible(true)
        } else {
            setLoadingMoreVisible(true)
        }

        if (isAllAlbums) {
            // All-albums mode pages through product bookmarks.
            requestId = VkSession.fetchProductBookmarks(commandReceiver, offset, pageSize)
        } else if (offset == 0 && albumId == 0) {
            // An owner's first page with no album selected fetches products and albums together.
            requestId = VkSession.fetchMarketsAndAlbums(commandReceiver, ownerId, pageSize, 100)
        } else {
            // Album views and every later page fetch products from the current offset.
            requestId =
                VkSession.fetchMarketProducts(commandReceiver, ownerId, albumId, false, offset, pageSize)
        }
    }

    private fun setLoadingMoreVisible(visible: Boolean) {
        loadingMoreView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {

        private const val REQUEST_CODE_PICK_ALBUM = 1
        private const val ARG_OWNER_ID = "arg.ownerId"
        private const val ARG_ALBUM_ID = "arg.albumId"

        /**
         * Arguments hold no ids, so both read as 0 and the fragment opens in all-albums mode.
         */
        fun newInstance(): MarketAlbumsFragment {
            val fragment = MarketAlbumsFragment()
            val args = Bundle()

            fragment.arguments = args

            return fragment
        }

        /**
         * Opens the products of one owner; an albumId of 0 with a nonzero owner also loads that
         * owner's albums on the first page.
         */
        fun newInstance(ownerId: Int, albumId: Int): MarketAlbumsFragment {
            val fragment = MarketAlbumsFragment()
            val args = Bundle()

            args.putInt(ARG_OWNER_ID, ownerId)
            args.putInt(ARG_ALBUM_ID, albumId)

            fragment.arguments = args

            return fragment
        }
    }
}
