/*
 * Hosts a single cleanup screen chosen by the integer extra "extra.TYPE". On creation it logs the
 * type, sets a matching title, hides the floating button and places ClearWallFragment,
 * CommunityListFragment or ClearLikesFragment in the fragment container, or fetches the restored
 * one by tag after recreation. That fragment becomes the presenter when it implements Presenter
 * and receives the activity's confirm and cancel callbacks. Album and market clicks open new
 * screens through IntentFactory.
 */
package com.welvevik.vkfree.ui

import android.os.Bundle
import android.view.View
import api.IntentFactory
import com.welvevik.vkfree.R
import com.vk.sdk.api.model.VKApiMarket
import com.vk.sdk.api.model.VKApiMarketAlbum
import app.ui.fragments.BaseFragment
import app.ui.fragments.ClearLikesFragment
import app.ui.fragments.ClearWallFragment
import app.ui.fragments.CommunityListFragment
import app.ui.fragments.MarketAlbumsFragment
import app.util.Analytics

class ClearDataActivity : RefreshFabActivity(), MarketAlbumsFragment.OnMarketClickListener {

    private lateinit var fragment: BaseFragment

    /**
     * A missing extra reads as 0, which is TYPE_CLEAR_LIKES.
     */
    private var clearType: Int = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_main_no_drawer;
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        clearType = intent.getIntExtra(CLEAR_TYPE, 0)
        // Logged on every onCreate, including recreation after a configuration change, as for
        // example "clear_type_1" for the wall.
        Analytics.logEvent(EVENT_CATEGORY_ANALYTICS, "clear_type_${clearType}")

        super.onCreate(savedInstanceState);

        ThemeUtils.resolveResourceId(this, R.attr.themeBackground).apply {
            window.setBackgroundDrawableResource(this)
        }

        // Unknown types fall back to the clear-likes title; types 2, 3 and 4 get their own titles,
        // while the fragment choice below only distinguishes 1 and 5.
        val strId: Int = when (clearType) {
            TYPE_CLEAR_LIKES -> R.string.label_analyzer_clear_likes
            TYPE_CLEAR_WALL -> R.string.label_analyzer_clear_wall
            TYPE_REMOVE_INCOMING_REQUESTS -> R.string.label_analyzer_remove_incoming
            TYPE_REMOVE_DEAD_FRIENDS -> R.string.label_analyzer_remove_dead_friends
            TYPE_REMOVE_DEAD_SUBSCRIBERS -> R.string.label_analyzer_remove_dead_subscribers
            TYPE_LEAVE_COMMUNITIES -> R.string.label_analyzer_leave_communities
            else -> R.string.label_analyzer_clear_likes
        }
        addTitleView(true, getString(strId))

        fab.visibility = View.GONE

        // A new fragment is added only on first creation; after recreation the fragment manager
        // has already restored it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            fragment = if (clearType == TYPE_CLEAR_WALL)
                ClearWallFragment.newInstance()
            else if (clearType == TYPE_LEAVE_COMMUNITIES)
                CommunityListFragment.newInstance()
            else
                ClearLikesFragment.newInstance()

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment, fragment, TAG_FRAGMENT_CLEAR_DATA)
                .commit()
        } else {
            // The cast requires a fragment under this tag; a missing one makes the cast throw.
            fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_CLEAR_DATA) as BaseFragment
        }

        // The presenter is set only when the hosted fragment implements Presenter; otherwise it is
        // left as the parent set it.
        if (fragment is Presenter) {
            presenter = fragment as Presenter
        }
    }

    override fun onAlbumClick(album: VKApiMarketAlbum) {
        startActivity(IntentFactory.openMarkets(album.owner_id, album.id, album.title))
    }

    /**
     * Confirm and cancel results are forwarded to the hosted fragment, which onCreate has already
     * assigned.
     */
    override fun onCancel2(requestCode: Int, data: Any?) {
        fragment.onCancel2(requestCode, data)
    }

    override fun onConfirm(requestCode: Int, data: Any?) {
        fragment.onConfirm(requestCode, data)
    }

    override fun getResultHandler(): BaseFragment? {
        return null
    }

    override fun isPickerMode(): Boolean {
        return false
    }

    override fun onMarketClick(market: VKApiMarket) {
        startActivity(IntentFactory.openMarketDetails(market))
    }

    companion object {
        /**
         * Intent key for the cleanup type; callers must put one of the TYPE_ values under it.
         */
        private const val CLEAR_TYPE = "extra.TYPE"
        private const val EVENT_CATEGORY_ANALYTICS = "feature_analytics"
        private const val TAG_FRAGMENT_CLEAR_DATA = "com.welvevik.vkfree.ui.TAG_FRAGMENT_CLEAR_DATA"

        private const val TYPE_CLEAR_LIKES = 0
        private const val TYPE_CLEAR_WALL = 1
        private const val TYPE_REMOVE_INCOMING_REQUESTS = 2
        private const val TYPE_REMOVE_DEAD_FRIENDS = 3
        private const val TYPE_REMOVE_DEAD_SUBSCRIBERS = 4
        private const val TYPE_LEAVE_COMMUNITIES = 5
    }

}
