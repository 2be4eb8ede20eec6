/*
 * Abstract base for a fragment that shows a paged list in a RecyclerView. Loads run as LoadTask
 * objects on a single-thread executor. A task with no data asks loadItemsInBackground for local
 * items and may then call startRequest, which stores a tag from makeRequestTag. When
 * onCommandSuccess receives a result with that tag, or with the tag from makeSecondRequestTag, it
 * runs another task that converts the result with loadItems. Page 0 results go to
 * onFirstPageLoaded and page 1 results to onItemsLoaded. Scrolling near the end calls
 * loadNextPage, and isLoading blocks repeat calls until a task finishes or a command fails.
 */
package app.ui.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.ImageLoadingAdapter;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.prefs.GeneralPrefs;
import app.vk.task.ApiTask;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.RefreshFabActivity;
import com.welvevik.vkfree.ui.ScrollableFragment;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseListFragment<T> extends BaseFragment implements ScrollableFragment {

	/**
	 * One background thread, so loads are processed one after another in the order executeLoad
	 * submits them.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(); 

	protected RecyclerView recyclerView;
	protected ImageLoadingAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected View rootView;

	protected View loadingView;
	protected TextView emptyText;
	protected View loadingMoreView;

	protected boolean isLoading = false;
	/**
	 * Total count taken from the last VKList result, or -1 when unknown. While it is -1,
	 * onScrolled keeps requesting more pages.
	 */
	protected int totalItemCount = -1;

	/**
	 * Set by startRequest. While it is true, a page-0 task with no data skips the local-first
	 * branch in onPostExecute.
	 */
	protected boolean needsReload;
	/**
	 * Tag that onCommandSuccess matches to route a result to page 0. It is cleared on error, so a
	 * late success with this tag goes to the base class.
	 */
	protected String pendingRequestTag;
	protected String secondRequestTag;

	protected abstract ImageLoadingAdapter createAdapter();
	protected abstract void onFirstPageLoaded(Object data);
	protected abstract void onItemsLoaded(Object data);
	protected abstract ArrayList<?> loadItems(T data);
	protected abstract List<?> loadItemsInBackground();
	protected abstract String makeRequestTag(boolean needsReload);
	protected abstract String makeSecondRequestTag();

	/**
	 * Friends-order preference value at the last first-page load. onResume compares against it to
	 * decide whether to reload.
	 */
	private int lastSettingsVersion;
	/**
	 * Reused by canScrollUp so that each call does not allocate a new Rect.
	 */
	private Rect visibleRect = new Rect();

	// ///////////////////////////////////////////////////////////////////////
	// Lifecycle
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.verboseTagged(32);

		View v = inflater.inflate(getLayoutId(), container, false);
		// The layout from getLayoutId must contain android.R.id.list. loadingView and
		// loadingMoreView are null-checked where they are used.
		recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
		loadingView = v.findViewById(R.id.loading);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		loadingMoreView = v.findViewById(R.id.loading_more);

		rootView = v;
		return v;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A change in the friends-order preference since the last load refetches the first page;
		// otherwise resume only refreshes the adapter.
		int currentOrder = GeneralPrefs.getFriendsOrder();
		if (currentOrder != lastSettingsVersion) {
			lastSettingsVersion = currentOrder;
			loadFirstPage();
		}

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
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// needsReload is cleared only when this method runs again on an instance that already has
		// an adapter.
		if (adapter != null) {
			needsReload = false;
		}

		// The adapter is created before onListSetup so subclasses can configure it before it is
		// attached to the list.
		adapter = createAdapter();
		onListSetup(savedInstanceState);
		recyclerView.setAdapter(adapter);
		layoutManager = createLayoutManager(getActivity());
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		Activity activity = getActivity();
		if (isParentNotifyEnabled() && activity instanceof RefreshFabActivity) {
			((RefreshFabActivity)activity).enableAutoHide();
		}
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			int lastFirstVisible = 0;
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (BaseListFragment.this.recyclerView.getChildCount() == 0)
					return;

				// The cast requires createLayoutManager to return a LinearLayoutManager or one of
				// its subclasses.
				LinearLayoutManager llm = (LinearLayoutManager) BaseListFragment.this.recyclerView.getLayoutManager();
				int firstVisibleItem = llm.findLastVisibleItemPosition();
				int totalItemCount = BaseListFragment.this.adapter.getItemCount();

				// The last visible position is checked against the adapter count. For example,
				// with 40 items and position 35, 35 >= 35 holds, so with a total of 100 (or -1)
				// another page is requested. loadNextPage's isLoading guard drops the repeats that
				// arrive while scrolling continues.
				if (firstVisibleItem >= totalItemCount - 5) {
					if (totalItemCount < BaseListFragment.this.totalItemCount || BaseListFragment.this.totalItemCount == -1) {
						BaseListFragment.this.loadNextPage();
					}
				}

				Activity activity = getActivity();
				int lastFirstVisibleScope = llm.findFirstVisibleItemPosition();
				// First argument: 0 while the first visible position is at most 3, otherwise
				// MAX_VALUE. Second argument: MIN_VALUE if the first visible position dropped
				// since the last call, 0 if unchanged, MAX_VALUE if it rose.
				if (activity != null && activity instanceof RefreshFabActivity) {
					((RefreshFabActivity)activity).onScrolled2(lastFirstVisibleScope <= 3 ? 0 : Integer.MAX_VALUE, lastFirstVisible - lastFirstVisibleScope > 0 ? Integer.MIN_VALUE : lastFirstVisible == lastFirstVisibleScope ? 0 : Integer.MAX_VALUE);
				}
				// Kept for the next call, which compares against it to get the scroll direction.
				lastFirstVisible = lastFirstVisibleScope;
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
				BaseListFragment.this.adapter.onItemSelected(scrollState);
			}
		});

		// Recording the preference here stops the onResume that follows from seeing a change and
		// loading the first page a second time.
		lastSettingsVersion = GeneralPrefs.getFriendsOrder();
		loadFirstPage();
	}

	@Override
	public void setTopMargin(int value) {
		if (loadingView != null) {
			// The cast assumes loadingView and emptyText sit inside a RelativeLayout.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)loadingView.getLayoutParams();
			rlp.topMargin = value;
			loadingView.setLayoutParams(rlp);
		}

		if (emptyText != null) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)emptyText.getLayoutParams();
			rlp.topMargin = value;
			emptyText.setLayoutParams(rlp);
		}
	}

	@Override
	public boolean canScrollUp() {
		// Returns true when the list can scroll toward its start. It also returns true when the
		// first attached child has its top clipped, because getLocalVisibleRect then reports a top
		// above 0.
		if (recyclerView.canScrollVertically(-1)) {
			return true;
		}
		if (recyclerView.getLayoutManager().getChildCount() == 0) {
			return false;
		}

		recyclerView.getLayoutManager().getChildAt(0).getLocalVisibleRect(visibleRect);
		return visibleRect.top > 0;
	}

	// ///////////////////////////////////////////////////////////////////////
	// UI
	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected View getListView() {
		return rootView;
	}

	@Override
	public void onRefresh() {
		// Clearing needsReload makes the page-0 task take the local-first path, which then decides
		// whether to start a server request.
		needsReload = false;
		executeLoad(0, null);
	}

	/** The host's refresh, and the list's own after a change: the list loads again. */
	@Override
	public void refresh() {
		onRefresh();
	}

	@Override
	public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof RefreshFabActivity) {
			((RefreshFabActivity)activity).stopRefreshing();
		}

		super.onCommandError(tag, e, task);
		// Hides the indicator and clears isLoading so loadNextPage can try again.
		setLoadingVisible(false);
		pendingRequestTag = null;
		isLoading = false;
	}

	@Override
	public void onCommandSuccess(String tag, Object result) {
		AppLog.debug(32, "onRequestFinished: ", tag);
		// The unchecked cast assumes the result of a matched tag is of type T.
		if (StringUtils.isSameText(pendingRequestTag, tag)) {
			executeLoad(0, (T)result);
		} else if (StringUtils.isSameText(secondRequestTag, tag)) {
			executeLoad(1, (T)result);
		} else {
			super.onCommandSuccess(tag, result);
		}

		Activity activity = getActivity();
		if (activity != null && activity instanceof RefreshFabActivity) {
			((RefreshFabActivity)activity).stopRefreshing();
		}
	}

	protected RecyclerView.LayoutManager createLayoutManager(Activity activity) {
		return new LinearLayoutManager(activity);
	}

	protected int getLayoutId() {
		return R.layout.fragment_list;
	}

	protected void applyListPadding(boolean listHasHeader_) {
		int padding = DimensionUtils.dpToPx(6);
		// Example: with a header, the top padding is 6dp plus the top inset plus 48dp, which
		// leaves room above the first row.
		int topPadding = !listHasHeader_ ? padding : padding + DimensionUtils.getTopInset(getActivity()) + DimensionUtils.dpToPx(48);

		recyclerView.setBackgroundResource(ThemeUtils.resolveResourceId(getActivity(), R.attr.themeBackground));
		recyclerView.setPadding(padding, topPadding, padding, padding);
		recyclerView.setClipToPadding(false);
	}

	protected boolean isParentNotifyEnabled() {
		return true;
	}

	protected boolean isEmptyViewEnabled() {
		return true;
	}
	
	protected String getEmptyText() {
		return null;
	}

	protected void onEmptyData() {
		
	}

	protected void loadFirstPage() {
		executeLoad(0, null);
	}

	@Override
	protected void setLoadingVisible(final boolean visible) {
		if (loadingView == null)
			return;

		// Posting applies the change on the view's UI queue. Callers therefore see it later, in
		// the order they made their calls.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				updateLoadingVisibility(visible);
			}
		});
	}

	protected class LoadTask extends AsyncTask<Void, Void, Void> {
		private T data;
		private int page;
		private List<?> loadedItems;

		public LoadTask(int page, T data) {
			this.data = data;
			this.page = page;

			// The indicator is shown when the task is created, before it runs.
			setLoadingVisible(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(data != null) {
				if (data instanceof VKList) {
					// This is written on the executor thread and read by onScrolled on the UI
					// thread.
					totalItemCount = ((VKList) data).getCount();
				}

				loadedItems = loadItems(data);
			} else {
				loadedItems = loadItemsInBackground();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;

			// A local page-0 load decides whether to ask the server. If the empty view is enabled,
			// startRequest gets needsReload true only when local items exist. With no local items,
			// onEmptyData runs and the method returns before updateEmptyView. For example, 0 local
			// items gives startRequest(false), and the indicator stays up until the result
			// arrives.
			if (data == null && !needsReload && page == 0) {
				boolean emptyData = loadedItems == null || loadedItems.size() == 0;
				if (isEmptyViewEnabled()) {
					startRequest(!emptyData);
				} else if (emptyData) {
					setLoadingVisible(false);
				}

				if (emptyData) {
					if (page == 0) {
						BaseListFragment.this.onEmptyData();
					}
					return;
				}
			}

			setLoadingVisible(false);

			if (loadedItems != null) {
				switch (page) {
					case 0:
						BaseListFragment.this.onFirstPageLoaded(loadedItems);
						break;

					case 1:
						BaseListFragment.this.onItemsLoaded(loadedItems);
						break;
				}
			}

			// Runs after every task that gets this far, so the empty text always matches the
			// adapter count.
			BaseListFragment.this.updateEmptyView();
		}
	}

	protected void onListSetup(Bundle savedInstanceState) {

	}

	@Override
	public void reload() {
		// Does nothing before the adapter exists. Otherwise it takes a new tag with needsReload
		// false, and onCommandSuccess then matches that tag.
		if (adapter == null)
			return;

		startRequest(false);
	}

	protected void updateEmptyView() {
		// emptyText is used without a null check, so the layout must contain empty_text.
		if (adapter.getItemCount() == 0) {
			if (getEmptyText() != null) {
				emptyText.setText(getEmptyText());
			} else {
				emptyText.setText(R.string.label_no_results);
			}
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	protected void executeLoad(int page, T data) {
		// An AsyncTask runs only once, so each load builds a new task.
		new LoadTask(page, data).executeOnExecutor(executor);
	}

	private void startRequest(boolean needsReload_) {
		needsReload = needsReload_;
		pendingRequestTag = makeRequestTag(needsReload_);
	}

	/**
	 * Synchronized together with isLoading, so only one next-page request is open until
	 * onPostExecute or onCommandError clears the flag.
	 */
	protected synchronized void loadNextPage() {
		if (isLoading) {
			return;
		}

		setLoadingVisible(true);
		isLoading = true;

		// A null tag means there is nothing more to request, so the indicator is hidden again at
		// once.
		if ((secondRequestTag = makeSecondRequestTag()) == null) {
			setLoadingVisible(false);
		}
	}

	private void updateLoadingVisibility(boolean visible) {
		if (visible) {
			// With an empty list, the full loading view replaces the empty text. Otherwise only
			// the smaller loading-more view appears. Hiding clears both views.
			if (adapter.getItemCount() == 0) {
				if (emptyText != null) {
					emptyText.setVisibility(View.GONE);
				}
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

}
