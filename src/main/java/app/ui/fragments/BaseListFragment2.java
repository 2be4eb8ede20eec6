/*
 * Runs a search list whose contents reload as a query changes, with sticky string headers over the
 * list rows. setSearchQuery stores the query and hands off to applySearchState, which either
 * resets the list for an empty query or schedules refreshTask through the shared handler. Every
 * path cancels pending refreshTask posts first, so at most one reload is queued. onActivityCreated
 * creates the handler and header adapter, so queries must only be set after it has run.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.ThemeUtils;

import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;

import java.util.List;

import app.feed.IndexListener;
import app.feed.StringHeaderAdapter;

public abstract class BaseListFragment2<T> extends BaseListFragment<T> {

	private StickyHeadersItemDecoration decoration;
	private StringHeaderAdapter itemAdapter;
	private String searchQuery;
	/**
	 * Runs on the handler; held as one instance so removeCallbacks can cancel earlier posts of it.
	 */
	protected Runnable refreshTask = this::reloadData;
	protected Handler handler;

	/**
	 * Starts the first page and then records the tag for the next request, so responses can be
	 * matched to this reload.
	 */
	private void reloadData() {

		loadFirstPage();
		secondRequestTag = makeRequestTag(false);
	}

	@Override
	protected boolean isParentNotifyEnabled() {

		return false;
	}

	@Override
	protected boolean isEmptyViewEnabled() {

		return false;
	}

	@Override
	public void onRefresh() {

	}

	protected void clearItems() {

		itemAdapter.clearItems();
	}
	
	protected List<String> getItems() {
		
		return itemAdapter.getItems();
	}

	public String getSearchQuery() {

		return searchQuery;
	}

	/**
	 * Returning true sends an empty query down the debounced reload path instead of clearing the
	 * list.
	 */
	protected boolean isEmptyStateSuppressed() {

		return false;
	}

	/**
	 * When false, an empty query triggers an immediate reload instead of the delayed background
	 * change.
	 */
	protected boolean shouldDelayBackground() {

		return true;
	}

	protected void setItems(List<String> items) {

		itemAdapter.setItems(items);
	}

	public void setSearchQuery(String query) {

		searchQuery = query;
		handler.removeCallbacks(refreshTask);
		applySearchState();
	}

	protected void applySearchState() {

		final Context context = rootView.getContext();
		// Empty covers both null and "".
		if (TextUtils.isEmpty(searchQuery) && !isEmptyStateSuppressed()) {
			handler.removeCallbacks(refreshTask);
			emptyText.setVisibility(View.GONE);

			clearItems();
			setLoadingVisible(false);

			if (shouldDelayBackground()) {
				// dim the background shortly after the query is cleared
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {

						rootView.setBackgroundColor(context.getResources().getColor(R.color.black_4c));
					}
				}, 200);
			} else {
				handler.removeCallbacks(refreshTask);
				// A zero delay still runs on a later message-loop pass, after this method returns.
				handler.postDelayed(refreshTask, 0);
			}
			return;
		}
		// debounce reloads while the query is being typed
		handler.removeCallbacks(refreshTask);
		// Each keystroke restarts the 500 ms wait; for example, edits at 0 ms and 300 ms produce
		// one reload at 800 ms.
		handler.postDelayed(refreshTask, 500);

		rootView.setBackgroundColor(
				context.getResources().getColor(ThemeUtils.resolveResourceId(context, R.attr.themeBackground)));
		clearItems();
		// The list adapter must implement IndexListener or this cast throws ClassCastException.
		final IndexListener indexListener = (IndexListener) adapter;
		indexListener.onSelected(0);
		indexListener.onDismissed(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		itemAdapter = new StringHeaderAdapter();

		// itemAdapter supplies the header labels drawn over the rows of adapter in recyclerView.
		decoration = new StickyHeadersBuilder().setAdapter(adapter).setRecyclerView(recyclerView)
				.setStickyHeadersAdapter(itemAdapter).build();

		recyclerView.addItemDecoration(decoration);

		setLoadingVisible(false);
		handler = new Handler();
	}
}
