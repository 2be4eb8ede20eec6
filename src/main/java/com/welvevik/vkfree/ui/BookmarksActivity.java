/*
 * Shows bookmarks of one kind at a time. A spinner added to the toolbar picks the kind, and each
 * new pick swaps the hosted fragment, which also receives activity results. A product click from
 * the market list opens that product's details.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiMarketAlbum;
import com.welvevik.vkfree.R;

import api.IntentFactory;
import app.ui.fragments.ArticlesFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.MarketAlbumsFragment;
import app.ui.fragments.UserListFragment;
import app.ui.fragments.WallFragment;

/** Bookmarks: articles, posts, products or users, as picked in the toolbar. */
public class BookmarksActivity extends BaseActivity implements MarketAlbumsFragment.OnMarketClickListener {

    private BaseFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_favourites));
        Spinner typeSpinner = new Spinner(this);
        typeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.bookmark_types, android.R.layout.simple_spinner_dropdown_item));
        getActionBarContainer().addView(typeSpinner);
        // Articles are shown first, which matches spinner position 0 and the default branch of
        // createFragment.
        fragment = showFragment(savedInstanceState, ArticlesFragment.newInstance(), "BookmarksFragment");
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A throwaway instance is built only to compare classes. Picking the kind already
                // shown therefore keeps the current fragment and its state; this includes the
                // spinner's first selection of position 0 over the initial articles.
                if (!fragment.getClass().equals(createFragment(position).getClass())) {
                    fragment = createFragment(position);
                    // commitNow swaps the fragment synchronously, so the field and the shown
                    // fragment agree as soon as the callback returns.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, fragment, "BookmarksFragment").commitNow();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Position 1 maps to the wall fragment with (0, 1), 2 to market albums, and 3 to user list
     * type 7. Every other position, 0 included, maps to articles.
     */
    private BaseFragment createFragment(int type) {
        switch (type) {
            case 1:
                return WallFragment.newInstance(0, 1);
            case 2:
                return MarketAlbumsFragment.Companion.newInstance();
            case 3:
                return UserListFragment.newInstance(7, 0);
            default:
                return ArticlesFragment.newInstance();
        }
    }

    @Override
    public void onAlbumClick(VKApiMarketAlbum album) {
    }

    @Override
    public void onMarketClick(VKApiMarket market) {
        startActivity(IntentFactory.openMarketDetails(market));
    }
}
