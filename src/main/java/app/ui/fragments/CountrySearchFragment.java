/*
 * Lets the user pick a country or a city and hands the choice back to the host activity as a
 * result with "extra.id" and "extra.title". Type 0 loads the whole country list once and filters
 * it locally as the query changes. Any other type searches cities of the given country remotely.
 * Further pages of 20 are fetched only for type 1, and typing is debounced by 500 ms through
 * searchHandler and searchRunnable. A leading "none" row with id 0 is added to a non-empty first
 * page, and hasNoneItem tracks it so that paging offsets skip it.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiCity;
import com.vk.sdk.api.model.VKApiCountry;
import com.vk.sdk.api.model.VKCitiesArray;
import com.vk.sdk.api.model.VKCountriesArray;
import com.vk.sdk.api.model.VKList;

import java.util.ArrayList;

import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.TextListAdapter;
import app.feed.TextSelectListener;

public class CountrySearchFragment extends BaseListFragment<VKList> {

    /**
     * 0 selects the country list; other values search cities. Read from the "type" argument in
     * onActivityCreated.
     */
    private int searchType;
    private String query;
    private Handler searchHandler;
    private TextView queryEdit;
    private int countryId;
    /**
     * True while the list starts with the synthetic "none" row, so makeSecondRequestTag can
     * subtract it from the adapter count.
     */
    private boolean hasNoneItem;

    /**
     * Adapter rows call this on tap. The chosen id and title become the activity result, and the
     * activity finishes. Choosing the "none" row returns id 0.
     */
    private TextSelectListener pickListener = new TextSelectListener() {

        @Override
        public void onTextSelected(int id, String text) {
            FragmentActivity parent = getActivity();
            if (parent != null) {
                Intent intent = new Intent();
                intent.putExtra("extra.id", id);
                intent.putExtra("extra.title", text);
                parent.setResult(Activity.RESULT_OK, intent);
                parent.finish();
            }
        }
    };

    /**
     * Runs 500 ms after the last keystroke. Because onQueryChanged has just cleared the list, the
     * adapter is empty and hasNoneItem is false, so the city search starts at offset 0.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            secondRequestTag = makeSecondRequestTag();
        }
    };

    public static CountrySearchFragment newInstance(int type, int countryId) {
        CountrySearchFragment fragment = new CountrySearchFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("country_id", countryId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return false;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new TextListAdapter(getActivity(), pickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_country;
    }

    @Override
    public void onRefresh() {
        // nothing
    }

    @Override
    protected void onItemsLoaded(Object items) {
        // The unchecked cast relies on loadItems producing TextItem lists.
        ArrayList<TextListAdapter.TextItem> array = (ArrayList<TextListAdapter.TextItem>) items;
        ((TextListAdapter) adapter).addItems(array);
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ArrayList<TextListAdapter.TextItem> array = (ArrayList<TextListAdapter.TextItem>) items;
        // An empty result gets no "none" row, so the user sees an empty list rather than a lone
        // "select none" entry.
        hasNoneItem = array.size() > 0;
        if (array.size() > 0) {
            array.add(0, new TextListAdapter.TextItem(0, TheApp.getAppContext().getString(R.string.label_select_none)));
        }
        ((TextListAdapter) adapter).setItems(array);
    }

    @Override
    public String makeRequestTag(boolean force) {
        // Countries come in one request with no query or paging. Cities are searched by the
        // current query, first 20 from offset 0.
        if (searchType == 0) {
            return VkSession.fetchCountries(commandReceiver);
        }
        return VkSession.fetchCities(countryId, query, 0, 20, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        if (searchType == 1) {
            setLoadingVisible(true);
            // The offset excludes the "none" row. For example, 21 rows including "none" request
            // cities from offset 20. It also starts the debounced search from searchRunnable.
            return VkSession.fetchCities(countryId, query, ((TextListAdapter) adapter).getItemCount() - (hasNoneItem ? 1 : 0), 20, commandReceiver);
        }
        // Countries have no further pages, so no request is made.
        return null;
    }

    protected void clearList() {
        // Resets the flag together with the rows so later offsets are not reduced by one.
        hasNoneItem = false;
        ((TextListAdapter) adapter).clear();
    }

    @Override
    protected ArrayList<TextListAdapter.TextItem> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<TextListAdapter.TextItem> loadItems(VKList response) {
        // A null response yields null rather than an empty list.
        if (response == null) {
            return null;
        }

        ArrayList<TextListAdapter.TextItem> records = new ArrayList<TextListAdapter.TextItem>();

        if (response instanceof VKCountriesArray) {
            for (VKApiCountry item : (VKCountriesArray) response) {
                TextListAdapter.TextItem entry = new TextListAdapter.TextItem(item.id, item.title);
                records.add(entry);
            }
        } else if (response instanceof VKCitiesArray) {
            // Countries and cities both map to (id, title) rows. Any other VKList subtype yields
            // an empty list.
            for (VKApiCity item : (VKCitiesArray) response) {
                TextListAdapter.TextItem entry = new TextListAdapter.TextItem(item.id, item.title);
                records.add(entry);
            }
        }

        return records;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchType = getArguments().getInt("type");
        countryId = getArguments().getInt("country_id");
        setLoadingVisible(false);

        // A Handler created on the main thread, so the delayed search runs there.
        searchHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        queryEdit = (TextView) rootView.findViewById(R.id.edit_query);
        queryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // nothing
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Reacting after the edit is complete means the listener always sees the final
                // text.
                onQueryChanged(text.toString());
            }
        });

        return rootView;
    }

    public void onQueryChanged(String text) {
        query = text;

        // Countries are already loaded, so only the adapter is filtered, with no request.
        if (searchType == 0) {
            ((TextListAdapter) adapter).filter(query);
        } else {
            // Cancels any search still pending from an earlier keystroke, so only the last query
            // within 500 ms is sent.
            searchHandler.removeCallbacks(searchRunnable);
            if (TextUtils.isEmpty(query)) {
                // An empty query clears results immediately and schedules nothing.
                clearList();
                setLoadingVisible(false);
            } else {
                // debounce the remote search while the user is typing
                searchHandler.postDelayed(searchRunnable, 500);
                // Old results are dropped at once, which also makes the pending search start at
                // offset 0.
                clearList();
            }
        }
    }

}
