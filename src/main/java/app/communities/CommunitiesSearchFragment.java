/*
 * Searches communities in two stages. The first stage filters local data: the community list
 * passed in when a user id is set, or otherwise the community cache. A follow-up VkSession request
 * then fetches global matches, which are appended under a separate label. Each holder added to the
 * CommunityAdapter gets a matching section label through setItems or getItems, so both lists grow
 * together. The adapter's sort order value is the second findGroups argument for the follow-up
 * request, and onCommandSuccess advances it after each batch.
 */
package app.communities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.ui.adapter.CommunityAdapter;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;

import api.IntentFactory;
import api.VkSession;

import app.feed.ImageLoadingAdapter;
import app.ui.fragments.BaseListFragment2;
import app.util.CursorUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;

import java.util.ArrayList;
import java.util.List;

public class CommunitiesSearchFragment extends BaseListFragment2<VKApiCommunityArray> {
	/**
	 * Read from the items argument and used only when userId is set, as the local list to filter.
	 */
	private ArrayList<VKApiCommunityFull> communities;
	private String userId;
	/**
	 * A click always opens the profile for the negated holder id; long clicks do nothing.
	 */
	private CommunityAdapter.CommunityListener itemClickListener = new CommunityAdapter.CommunityListener() {
		@Override
		public void onCommunityClick(CommunityAdapter.CommunityHolder holder) {
			startActivity(IntentFactory.openProfile(-holder.id));
		}

		@Override
		public void onCommunityLongClick(CommunityAdapter.CommunityHolder holder) {

		}

	};

	@Override
	protected void onItemsLoaded(Object items) {
		((CommunityAdapter)adapter).addAll((ArrayList<CommunityAdapter.CommunityHolder>)items);
	}

	@Override
	protected ImageLoadingAdapter createAdapter() {
		return new CommunityAdapter(getActivity(), itemClickListener, false);
	}

	/**
	 * Puts the user id and the list into the arguments, and onActivityCreated reads them back.
	 */
	public static CommunitiesSearchFragment newInstance2(String userId, ArrayList<CommunityAdapter.CommunityHolder> items) {
		CommunitiesSearchFragment fragment = new CommunitiesSearchFragment();

		Bundle args = new Bundle();
		args.putString("user_id", userId);
		AppLog.recordCrash("CommunitiesSearchFragment newInstance()");
		args.putParcelableArrayList("items", items);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = getArguments().getString("user_id");
		communities = getArguments().getParcelableArrayList("items");
	}


	@Override
	protected void onFirstPageLoaded(Object items) {
		((CommunityAdapter)adapter).setHolders((ArrayList<CommunityAdapter.CommunityHolder>) items);
	}

	/**
	 * The first request passes 0, where the follow-up passes the adapter's sort order, and 20 in
	 * both cases.
	 */
	@Override
	public String makeRequestTag(boolean firstPage) {
		return VkSession.findGroups(getSearchQuery(), 0, 20, commandReceiver);
	}

	/**
	 * Sends no follow-up for an empty or null query. Otherwise the request continues from the
	 * adapter's sort order, which onCommandSuccess raises by the number of items received.
	 */
	@Override
	public String makeSecondRequestTag() {
		if (TextUtils.isEmpty(getSearchQuery())) {
			return null;
		}

		return VkSession.findGroups(getSearchQuery(), ((CommunityAdapter) adapter).getSortOrder(), 20, commandReceiver);
	}

	/**
	 * Also clears the adapter's holders in addition to the base state.
	 */
	@Override
	protected void clearItems() {
		super.clearItems();

		((CommunityAdapter)adapter).clear();
	}

	/**
	 * A null query returns null. With a user id it keeps passed-in communities whose lowercased
	 * name contains the query (the query itself is used as given), or returns null if no list was
	 * passed. Without a user id it uses the cache search. Every holder gets the communities label.
	 */
	@Override
	protected ArrayList<CommunityAdapter.CommunityHolder> loadItemsInBackground() {
		String searchQuery = getSearchQuery();
		if (searchQuery == null) {
			return null;
		}

		ArrayList<CommunityAdapter.CommunityHolder> holders = new ArrayList<>();
		ArrayList<String> sections = new ArrayList<>();
		String label = TheApp.getAppContext().getString(R.string.title_communities);
		if (userId != null) {
			if (communities == null) {
				return null;
			}
			for(VKApiCommunityFull group : communities) {
				if (group.name.toLowerCase().contains(searchQuery)) {
					holders.add(new CommunityAdapter.CommunityHolder(group, true));
					sections.add(label);
				}
			}
		} else {
			Cursor cursor = null;
			try {
				cursor = CommunityCache.searchCommunities(searchQuery);
				if (cursor != null && cursor.moveToFirst()) {
					AppLog.debug(128, "LoadCursorAsyncTask from database, count", cursor.getCount());
					do {
						holders.add(new CommunityAdapter.CommunityHolder(cursor));
						sections.add(label);
					} while (cursor.moveToNext());
				}
			} finally {
				CursorUtils.close(cursor);
			}
		}

		setItems(sections);
		return holders;
	}

	@Override
	public void onCommandError(String command, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
		super.onCommandError(command, errorCode, task);
	}

	/**
	 * Posts the change to the loading view, so the visibility update runs on the UI thread.
	 */
	@Override
	protected void setLoadingVisible(boolean isVisible) {
		if (loadingView == null) {
			return;
		}
		loadingView.post(() -> updateLoadingVisibility(isVisible));
	}

	/**
	 * While loading, an empty list hides the empty text and shows the full loading view; a
	 * non-empty list shows the load-more view instead. When loading ends, the full loading view
	 * stays visible while secondRequestTag is still set.
	 */
	private void updateLoadingVisibility(boolean isVisible) {
		if (isVisible) {
			if (adapter.getItemCount() == 0) {
				if (emptyText != null) {
					emptyText.setVisibility(View.GONE);
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			} else if (loadingMoreView != null) {
				loadingMoreView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingView != null && secondRequestTag == null) {
				loadingView.setVisibility(View.GONE);
			}

			if (loadingMoreView != null) {
				loadingMoreView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wraps each response item in a holder under the communities label; a null response returns
	 * null.
	 */
	@Override
	protected ArrayList<CommunityAdapter.CommunityHolder> loadItems(VKApiCommunityArray response) {
		if (response == null) {
			return null;
		}

		ArrayList<CommunityAdapter.CommunityHolder> holders = new ArrayList<>();
		ArrayList<String> sections = new ArrayList<>();
		String label = TheApp.getAppContext().getString(R.string.title_communities);
		for(VKApiCommunityFull group : response) {
			holders.add(new CommunityAdapter.CommunityHolder(group));
			sections.add(label);
		}

		setItems(sections);
		return holders;
	}

	/**
	 * Drops results whose tag matches neither the follow-up nor the pending request. New items are
	 * appended under the global search label, the sort order is advanced by the batch size and the
	 * response's total is passed to onDismissed; for example, sort order 20 plus 20 items gives
	 * 40. secondRequestTag is cleared first so the loading view can hide.
	 */
	@Override
	public void onCommandSuccess(String command, Object result) {
		if (!(TextUtils.equals(command, secondRequestTag) || (TextUtils.equals(command, pendingRequestTag)))) return;
		secondRequestTag = null;
		VKApiCommunityArray items = (VKApiCommunityArray)result;
		ArrayList<CommunityAdapter.CommunityHolder> holders = new ArrayList<>();
		int count = 0;
		int total = 0;
		if (items != null) {
			for (VKApiCommunityFull data : items) {
				holders.add(new CommunityAdapter.CommunityHolder(data));
			}
			count = items.size();
			total = items.getCount();
		}
		if (holders.size() > 0) {
			List<String> sections = getItems();
			String label = TheApp.getAppContext().getString(R.string.label_global_search);
			for (CommunityAdapter.CommunityHolder holder : holders) {
				sections.add(label);
			}
			CommunityAdapter adapter = (CommunityAdapter) CommunitiesSearchFragment.this.adapter;
			adapter.addAll(holders);
			adapter.onSelected(adapter.getSortOrder() + count);
			adapter.onDismissed(total);
		}
		updateEmptyView();
		setLoadingVisible(false);
		isLoading = false;
	}


}
