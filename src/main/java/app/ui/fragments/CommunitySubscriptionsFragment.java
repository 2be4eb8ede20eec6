/*
 * Shows the communities and users that one user is subscribed to, as a single list. newInstance
 * stores the user id in the arguments, and onActivityCreated copies it into userId, which
 * makeRequestTag then uses to ask VkSession for the subscriptions. loadItems turns the
 * VKSubscriptions reply into adapter holders, and onFirstPageLoaded passes them to the
 * CommunityAdapter. Item clicks come back here and are forwarded to the host activity if it
 * implements the listener.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.CommunityAdapter;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunity;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKSubscriptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.vk.task.ApiTask;

public class CommunitySubscriptionsFragment extends BaseListFragment<VKSubscriptions> implements CommunityAdapter.CommunityListener {

    private int userId;
    /**
     * Set in onAttach only when the activity implements the listener. It stays null otherwise, and
     * clicks are then dropped.
     */
    private WeakReference<CommunityAdapter.CommunityListener> listener;

    public static CommunitySubscriptionsFragment newInstance(int userId) {
        CommunitySubscriptionsFragment fragment = new CommunitySubscriptionsFragment();

        Bundle args = new Bundle();
        args.putInt("arg.user_id", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Expects the arguments written by newInstance. If the key is missing, userId is 0.
        userId = args.getInt("arg.user_id");
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // Passing this as the listener routes adapter clicks to onCommunityClick and
        // onCommunityLongClick below.
        return new CommunityAdapter(getActivity(), this, false);
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
	protected boolean isEmptyViewEnabled() {
		return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CommunityAdapter.CommunityListener) {
            listener = new WeakReference<>((CommunityAdapter.CommunityListener) activity);
        }
    }

    @Override
	protected String getEmptyText() {
		return TheApp.getAppContext().getString(R.string.label_no_groups);
    }

    @Override
	protected void onFirstPageLoaded(Object items) {
        ((CommunityAdapter) adapter).setHolders((ArrayList<CommunityAdapter.CommunityHolder>) items);
    }

    @Override
    protected void onItemsLoaded(Object items) {
    }

    @Override
    protected String makeSecondRequestTag() {
        return null;
    }

    @Override
    protected ArrayList<VKApiCommunity> loadItemsInBackground() {
        return null;
    }

    @Override
	public String makeRequestTag(boolean cache) {
		// The cache flag is ignored. The reply arrives through commandReceiver and is matched by
		// the returned tag.
		return VkSession.fetchUserSubscriptions(userId, commandReceiver);
    }

    @Override
    protected ArrayList<CommunityAdapter.CommunityHolder> loadItems(VKSubscriptions data) {
        // A null reply yields null rather than an empty list.
        if (data == null) {
            return null;
        }

        ArrayList<CommunityAdapter.CommunityHolder> list = new ArrayList<CommunityAdapter.CommunityHolder>();

        // Groups are added before users. For example, 2 groups and 1 user give 3 holders, with the
        // groups at positions 0 and 1.
        for (VKApiCommunityFull holder : data.groups) {
            list.add(new CommunityAdapter.CommunityHolder(holder));
        }
        for (VKApiUserFull holder : data.users) {
            list.add(new CommunityAdapter.CommunityHolder(holder));
        }

        return list;
    }

    @Override
    public void onCommunityClick(CommunityAdapter.CommunityHolder holder) {
        if (listener != null) {
            // The weak reference may already be cleared, which is checked separately from an unset
            // listener.
            CommunityAdapter.CommunityListener l = listener.get();
            if (l != null) {
                l.onCommunityClick(holder);
            }
        }
    }

    @Override
    public void onCommunityLongClick(CommunityAdapter.CommunityHolder holder) {

    }

    @Override
    public void onCommandError(String cmd, ExceptionWithErrorCode error, ApiTask<?> task) {
        super.onCommandError(cmd, error, task);
        // The progress dialog is dismissed after the base handling, on error here and on success
        // below.
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        dismissProgressDialog();
    }

    @Override
    public void refresh() {
    }
}
