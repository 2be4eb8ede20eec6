/*
 * Shows a list of communities for the signed-in account or for a given user, loaded from the local
 * community cache and from VkSession requests into a CommunityAdapter. newInstance stores the
 * type, user id and moderated flag as arguments, and onActivityCreated copies them into fields.
 * Those fields then decide which cache query, which request and which filtering loadItems uses.
 * For type 1 the items are sorted by start date, and a parallel list of upcoming/past labels feeds
 * a sticky-header adapter, so holders and labels must line up by index. Clicks are handed to the
 * host activity when it can take them, and a local broadcast receiver, registered in onAttach and
 * removed in onDetach, updates single items.
 */
package app.communities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.ui.adapter.CommunityAdapter;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;

import api.IntentFactory;
import api.VkSession;

import app.feed.ImageLoadingAdapter;
import app.feed.StringHeaderAdapter;
import app.ui.fragments.BaseListFragment;
import app.util.CommunityComparator;
import app.util.CursorUtils;
import app.util.AppLog;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Relies on the base class for the adapter, recyclerView, commandReceiver and the load cycle that
 * calls the loaders and first-page hooks below.
 */
public class CommunitiesFragment extends BaseListFragment<VKApiCommunityArray> {
    /**
     * Holds 0 or 1, read from args.type. Any other value leaves the default empty text, makes
     * makeRequestTag return null and makes loadItems keep nothing.
     */
    private int communityType;
    /**
     * Null means the signed-in account's own lists, which are also loaded from the cache. When it
     * is non-null the cache is skipped and that user's groups or events are requested.
     */
    private String userId;
    /**
     * When true, loadItems keeps only entries that have both is_admin and is_member set.
     * setModerated writes changes back into the arguments so a recreated fragment reads the same
     * value.
     */
    boolean moderatedOnly = false;
    /**
     * Created only for type 1 in onActivityCreated and null otherwise, which is why the loaders
     * check it before setting labels.
     */
    private StringHeaderAdapter sectionHeaders;
    private StickyHeadersItemDecoration itemDecoration;
    /**
     * Prefers the host activity's OnCommunityOpenListener. Otherwise it opens a profile with the
     * holder's id negated, together with its name and photo.
     */
    private CommunityAdapter.CommunityListener itemClickListener = new CommunityAdapter.CommunityListener() {
        @Override
        public void onCommunityClick(CommunityAdapter.CommunityHolder holder) {
            FragmentActivity parent = getActivity();
            if (parent instanceof OnCommunityOpenListener) {
                ((OnCommunityOpenListener) parent).onCommunityOpen(holder.id);
            } else {
                startActivity(IntentFactory.openProfileWithName(-holder.id, holder.name, holder.photo));
            }
        }

        @Override
        public void onCommunityLongClick(CommunityAdapter.CommunityHolder holder) {

        }

    };
    /**
     * Reacts to the COMMUNITY_UPDATED local broadcast by passing the extra.community parcel to the
     * adapter's updateHolder. Broadcasts without that extra are ignored.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VKApiCommunityFull community = intent.getParcelableExtra("extra.community");
            if (community != null) {
                ((CommunityAdapter) adapter).updateHolder(community);
            }
        }
    };

    /**
     * Puts all three values in the argument bundle rather than in fields, so they survive fragment
     * recreation. onActivityCreated reads them back.
     */
    public static CommunitiesFragment newInstance(int type, String userId, boolean moderatedOnly) {
        CommunitiesFragment fragment = new CommunitiesFragment();

        Bundle args = new Bundle();
        args.putInt("args.type", type);
        args.putString("args.user_id", userId);
        args.putBoolean("args.moderated", moderatedOnly);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Appends a later batch. The cast assumes items is the ArrayList of holders built by loadItems
     * or loadItemsInBackground.
     */
    @Override
    protected void onItemsLoaded(Object items) {
        ((CommunityAdapter) adapter).addAll((ArrayList<CommunityAdapter.CommunityHolder>) items);
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new CommunityAdapter(getActivity(), itemClickListener, true);
    }

    /**
     * Types 0 and 1 each get their own empty message, and any other type falls back to the base
     * text.
     */
    @Override
    protected String getEmptyText() {
        switch (communityType) {
            case 0:
                return TheApp.getAppContext().getString(R.string.label_no_groups);

            case 1:
                return TheApp.getAppContext().getString(R.string.label_no_events);
        }

        return super.getEmptyText();
    }

    /**
     * Sorts holders in place with CommunityComparator against server time, then rebuilds sections
     * with one label per holder in the same order. A start date at or after now is labelled
     * upcoming and an earlier one past; for example, with now 1000, holders starting at 1500 and
     * 900 get the upcoming and past labels.
     */
    private static void fillSections(List<CommunityAdapter.CommunityHolder> holders, List<String> sections) {
        String label1 = TheApp.getAppContext().getString(R.string.label_upcoming_events);
        String label2 = TheApp.getAppContext().getString(R.string.label_past_events);
        // Converts server time from milliseconds to seconds so it can be compared with startDate.
        int nowSeconds = (int)(TheApp.getServerTimeMillis() / 1000);
        Collections.sort(holders, new CommunityComparator(nowSeconds));
        sections.clear();
        for (CommunityAdapter.CommunityHolder holder : holders) {
            if (holder.startDate >= nowSeconds) {
                sections.add(label1);
            } else {
                sections.add(label2);
            }
        }
    }

    /**
     * Undoes the registration made in onAttach on the same LocalBroadcastManager instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheApp.getAppContext()).unregisterReceiver(updateReceiver);
    }

    /**
     * Skips the base first-page load for type 1 without a user id. isEmptyViewEnabled likewise
     * keeps the empty view off in that case.
     */
    @Override
    protected void loadFirstPage() {
        if (communityType == 1 && userId == null) {
            return;
        }
        super.loadFirstPage();
    }

    /**
     * Hands refresh entirely to the host activity and does not call the base refresh. A host
     * without OnRefreshListener gets no refresh.
     */
    @Override
    public void refresh() {
        FragmentActivity parent = getActivity();
        if (parent instanceof OnRefreshListener) {
            ((OnRefreshListener) parent).onRefresh();
        }
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    /**
     * True for type 0, and for type 1 only when a user id is set, the same case that loadFirstPage
     * lets through.
     */
    @Override
    protected boolean isEmptyViewEnabled() {
        return ((communityType == 0) ||
                (communityType == 1 && userId != null));

    }

    /**
     * Treats missing data as an empty first page, so the adapter is reset and the host is still
     * told the count, and then shows the empty view.
     */
    @Override
    protected void onEmptyData() {
        onFirstPageLoaded(new ArrayList<CommunityAdapter.CommunityHolder>());
        updateEmptyView();
    }

    /**
     * Replaces all holders, then reports adapter.getItemCount() to a TypeCountListener host
     * through the callback for this type. A missing or non-listening activity ends the method
     * after the adapter update.
     */
    @Override
    protected void onFirstPageLoaded(Object items) {
        ((CommunityAdapter) adapter).setHolders((ArrayList<CommunityAdapter.CommunityHolder>) items);
        FragmentActivity parent = getActivity();
        if (parent == null || !(parent instanceof TypeCountListener)) {
            return;
        }

        switch (communityType) {
            case 0:
                ((TypeCountListener) parent).onGroupsCountChanged(adapter.getItemCount());
                break;

            case 1:
                ((TypeCountListener) parent).onEventsCountChanged(adapter.getItemCount());
                break;
        }
    }

    /**
     * Without a user id, both types send the same own-groups request (the moderated variant when
     * the flag is set), and loadItems then splits the result by entry type. With a user id, type 0
     * asks for that user's groups and publics and type 1 for their events. Unknown types return
     * null.
     */
    @Override
    public String makeRequestTag(boolean firstPage) {
        switch (communityType) {
            case 0:
                if (userId == null) {
                    if (moderatedOnly) {
                        return VkSession.fetchModeratedGroups(null, commandReceiver);
                    } else {
                        return VkSession.fetchGroups(null, commandReceiver);
                    }
                } else {
                    return VkSession.fetchGroupsAndPublics(userId, commandReceiver);
                }

            case 1:
                if (userId == null) {
                    if (moderatedOnly) {
                        return VkSession.fetchModeratedGroups(null, commandReceiver);
                    } else {
                        return VkSession.fetchGroups(null, commandReceiver);
                    }
                } else {
                    return VkSession.fetchEventsByUser(userId, commandReceiver);
                }
        }
        return null;
    }

    /**
     * Returns null, so this fragment never sends a follow-up request.
     */
    @Override
    public String makeSecondRequestTag() {
        return null;
    }

    /**
     * Adds one community without reloading. For type 1 the adapter's insertSorted places the
     * holder using the current server seconds, and a label is added at the front when the start is
     * strictly after now and at the end otherwise. Other types simply append. sectionHeaders must
     * already exist, which onActivityCreated ensures for type 1.
     */
    public void addCommunity(VKApiCommunityFull group) {
        if (communityType == 1) {
            // start_date is in seconds
            int nowSeconds = (int)(TheApp.getServerTimeMillis() / 1000);
            List<String> sections = sectionHeaders.getItems();
            ((CommunityAdapter) adapter).insertSorted(new CommunityAdapter.CommunityHolder(group), nowSeconds);
            if (group.start_date > nowSeconds) {
                sections.add(0, TheApp.getAppContext().getString(R.string.label_upcoming_events));
            } else {
                sections.add(TheApp.getAppContext().getString(R.string.label_past_events));
            }
        } else {
            ((CommunityAdapter) adapter).addAll(Collections.singletonList(new CommunityAdapter.CommunityHolder(group)));
        }
    }

    /**
     * Cache load for the signed-in account only; it returns null when a user id is set. Types 0
     * and 1 use different cache queries, both filtered by moderatedOnly, and type 1 results are
     * sorted and labelled by fillSections. A null or empty cursor gives an empty list with no
     * labels.
     */
    @Override
    protected ArrayList<CommunityAdapter.CommunityHolder> loadItemsInBackground() {
        if (userId != null) {
            return null;
        }
        ArrayList<CommunityAdapter.CommunityHolder> holders = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> sections = new ArrayList<>();
            switch (communityType) {
                case 0:
                    cursor = CommunityCache.queryOtherCommunities(moderatedOnly);
                    break;

                case 1:
                    cursor = CommunityCache.queryCommunities(moderatedOnly);
                    break;
            }
            if (cursor != null && cursor.moveToFirst()) {
                AppLog.debug(128, "LoadCursorAsyncTask from database, count", cursor.getCount());
                do {
                    holders.add(new CommunityAdapter.CommunityHolder(cursor));
                } while (cursor.moveToNext());
                if (communityType == 1) {
                    fillSections(holders, sections);
                }
            }
            // Labels are set even when the list is empty, so an empty load also replaces the
            // earlier labels.
            if (sectionHeaders != null) {
                sectionHeaders.setItems(sections);
            }
        } finally {
            // Closing in finally releases the cursor even if building a holder throws.
            CursorUtils.close(cursor);
        }
        return holders;
    }

    /**
     * Turns a network response into holders. With moderatedOnly set, entries where the user is not
     * both admin and member are dropped; type 0 then keeps entries whose type is not 2, and type 1
     * keeps only those equal to 2. Type 1 results are then sorted and labelled. A null response
     * returns null rather than an empty list.
     */
    @Override
    protected ArrayList<CommunityAdapter.CommunityHolder> loadItems(VKApiCommunityArray response) {
        if (response == null) {
            return null;
        }

        ArrayList<CommunityAdapter.CommunityHolder> holders = new ArrayList<>();
        ArrayList<String> sections = new ArrayList<>();
        for (VKApiCommunityFull data : response) {
            if (moderatedOnly && (!(data.is_admin && data.is_member))) {
                continue;
            }
            switch (communityType) {
                case 0:
                    if (data.type != 2) {
                        holders.add(new CommunityAdapter.CommunityHolder(data));
                    }
                    break;

                case 1:
                    if (data.type == 2) {
                        holders.add(new CommunityAdapter.CommunityHolder(data));
                    }
                    break;
            }
        }
        if (communityType == 1) {
            fillSections(holders, sections);
        }
        if (sectionHeaders != null) {
            sectionHeaders.setItems(sections);
        }
        return holders;
    }

    /**
     * Calls executeLoad only for the signed-in account's lists; with a user id it does nothing.
     */
    public void loadIfEmpty() {
        if (userId == null) {
            executeLoad(0, null);
        }
    }

    /**
     * Changes the moderated filter at runtime: it empties the adapter, saves the flag into the
     * arguments, shows the loading state and reloads the first page. It needs the arguments that
     * newInstance sets.
     */
    public void setModerated(boolean moderated) {
        moderatedOnly = moderated;
        ((CommunityAdapter) adapter).setHolders(null);
        getArguments().putBoolean("args.moderated", moderatedOnly);
        setLoadingVisible(true);
        loadFirstPage();
    }

    /**
     * Copies the arguments into fields. For type 1 it also attaches a sticky-header decoration
     * built from the adapter, the recyclerView and the section label adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communityType = getArguments().getInt("args.type");
        userId = getArguments().getString("args.user_id");
        moderatedOnly = getArguments().getBoolean("args.moderated");
        if (communityType == 1) {
            sectionHeaders = new StringHeaderAdapter();
            itemDecoration = new StickyHeadersBuilder()
                    .setAdapter(adapter)
                    .setRecyclerView(recyclerView)
                    .setStickyHeadersAdapter(sectionHeaders)
                    .build();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Registers with the app-context LocalBroadcastManager, the same instance that onDetach
     * unregisters from.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        IntentFilter filter = new IntentFilter("COMMUNITY_UPDATED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheApp.getAppContext()).registerReceiver(updateReceiver, filter);
    }

    /**
     * Implemented by a host activity that takes over refresh for this list.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Implemented by a host activity that opens a community itself, receiving the holder's
     * positive id.
     */
    public interface OnCommunityOpenListener {
        void onCommunityOpen(int communityId);
    }
}
