/*
 * Shows the market albums or items of an owner, with owner id, album id and title taken from the
 * launch intent. A MarketAlbumsFragment is created on first launch or found by tag after
 * recreation, and in both cases becomes the presenter. Album clicks open IntentFactory.openMarkets
 * with that album's owner, id and title, and item clicks open the item's details.
 */
package com.welvevik.vkfree.ui

import android.os.Bundle
import android.view.View
import api.IntentFactory
import com.welvevik.vkfree.R
import com.vk.sdk.api.model.VKApiMarket
import com.vk.sdk.api.model.VKApiMarketAlbum
import app.ui.fragments.BaseFragment
import app.ui.fragments.MarketAlbumsFragment

class MarketsActivity : RefreshFabActivity(), MarketAlbumsFragment.OnMarketClickListener {

    private var albumId: Int = 0
    private lateinit var marketsFragment: MarketAlbumsFragment

    override fun getLayoutResId(): Int {
        return R.layout.activity_main_no_drawer;
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate; a missing extra gives album id 0, and owner id below
        // likewise defaults to 0.
        albumId = intent.getIntExtra(EXTRA_ALBUM_ID, 0)

        super.onCreate(savedInstanceState);

        ThemeUtils.resolveResourceId(this, R.attr.themeBackground).apply {
            window.setBackgroundDrawableResource(this)
        }

        // Falls back to the generic markets label when no title extra is given.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.label_markets)
        addTitleView(true, title)
        fab.visibility = View.GONE

        val ownerId = intent.getIntExtra(EXTRA_OWNER_ID, 0)
        // Only the first creation adds the fragment; on recreation the restored one is looked up,
        // and a missing fragment makes the cast throw.
        if (savedInstanceState == null) {
            marketsFragment = MarketAlbumsFragment.newInstance(ownerId, albumId)

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment, marketsFragment, TAG_FRAGMENT_MARKETS)
                .commit()
        } else {
            marketsFragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_MARKETS) as MarketAlbumsFragment
        }

        // Unlike ClearDataActivity, the fragment is always the presenter here, with no type check.
        presenter = marketsFragment
    }

    override fun getResultHandler(): BaseFragment? {
        return null
    }

    override fun isPickerMode(): Boolean {
        return false
    }

    override fun onAlbumClick(album: VKApiMarketAlbum) {
        startActivity(IntentFactory.openMarkets(album.owner_id, album.id, album.title))
    }

    override fun onMarketClick(market: VKApiMarket) {
        startActivity(IntentFactory.openMarketDetails(market))
    }

    companion object {
        private const val EXTRA_ALBUM_ID = "extra.ALBUM_ID"
        private const val EXTRA_TITLE = "extra.TITLE"
        private const val EXTRA_OWNER_ID = "extra.OWNER_ID"
        private const val TAG_FRAGMENT_MARKETS = "com.welvevik.vkfree.ui.TAG_FRAGMENT_MARKETS"
    }
}
