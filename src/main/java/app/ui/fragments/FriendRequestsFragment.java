/*
 * Shows incoming or outgoing friend requests, chosen by the "args.out" argument, loaded from VK 20
 * at a time. Adapter actions arrive through actionListener. A tap opens a profile. The edit action
 * accepts an incoming request or, for outgoing ones, deletes the friend link. The remove action
 * always deletes. Each action shows a loading dialog and stores its request tag. onCommandSuccess
 * matches that tag, reloads the whole list and dismisses the dialog. After each first page, the
 * request count is reported to a HostActivity parent.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiRequestsWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.feed.FriendRequestAdapter;
import app.feed.ImageLoadingAdapter;
import app.feed.ItemCallback;
import app.vk.task.ApiTask;
import app.vk.task.RequestsLoader;

public class FriendRequestsFragment extends BaseListFragment<VKApiRequestsWithProfiles> {

    private boolean outgoing;
    private ItemCallback actionListener = new ItemCallback() {

        @Override
        public void onPositionChanged(int position) {
            // The value delivered as position is passed to openProfile as the profile to open.
            Intent intent = IntentFactory.openProfile(position);
            startActivity(intent);
        }

        @Override
        public void onLinkAction(String url, boolean yes) {

        }

        @Override
        public void onLinkEdit(String url, boolean first) {
            showLoading();

            // The adapter passes the user id as a decimal string. A non-numeric value throws
            // NumberFormatException.
            int id = Integer.parseInt(url);
            // For outgoing requests this action cancels by deleting, the same call as
            // onLinkRemove.
            if (outgoing) {
                declineRequestTag = VkSession.deleteFriend(id, commandReceiver);
            } else {
                acceptRequestTag = VkSession.addFriend(id, null, commandReceiver);
            }
        }

        @Override
        public void onLinkRemove(String url, boolean yes) {
            showLoading();

            int id = Integer.parseInt(url);

            declineRequestTag = VkSession.deleteFriend(id, commandReceiver);
        }

    };
    /**
     * Tags of the pending accept and decline calls, compared in onCommandSuccess so that only
     * these results trigger a reload.
     */
    private String acceptRequestTag;
    private String declineRequestTag;

    public static FriendRequestsFragment newInstance(boolean out) {
        FriendRequestsFragment fragment = new FriendRequestsFragment();

        Bundle args = new Bundle();
        args.putBoolean("args.out", out);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        outgoing = getArguments().getBoolean("args.out");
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
    protected ImageLoadingAdapter createAdapter() {
        return new FriendRequestAdapter(getActivity(), outgoing, actionListener);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_no_new_friend_requests);
    }

    @Override
    public void onRefresh() {
        // nothing
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ArrayList array = (ArrayList) items;
        ((FriendRequestAdapter) adapter).addRequests(array);
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ArrayList array = (ArrayList) items;
        ((FriendRequestAdapter) adapter).setRequests(array);

        FragmentActivity parent = getActivity();
        if (parent != null && parent instanceof HostActivity) {
            // Prefers the server-reported total and falls back to the rows shown when it is zero
            // or negative, for example when the response carried no requests object.
            int count = totalItemCount;
            if (count <= 0) {
                count = adapter.getItemCount();
            }
            // Outgoing lists report through onPageReselected and incoming lists through
            // onPageChanging.
            if (outgoing) {
                ((HostActivity) parent).onPageReselected(count);
            } else {
                ((HostActivity) parent).onPageChanging(count);
            }
        }
    }

    @Override
    public String makeRequestTag(boolean force) {
        return VkSession.fetchFriendRequestsWithProfiles(0, 20, outgoing, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // The next page starts after the rows already shown. For example, after 20 rows the offset
        // is 20.
        return VkSession.fetchFriendRequestsWithProfiles(adapter.getItemCount(), 20, outgoing, commandReceiver);
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<RequestsLoader.RequestEntry> loadItems(VKApiRequestsWithProfiles response) {
        if (response == null) {
            return null;
        }

        if (response.requests != null) {
            // Stores the server total, which onFirstPageLoaded uses for the count sent to the
            // host.
            totalItemCount = response.requests.getCount();
        }

        ArrayList<RequestsLoader.RequestEntry> records = RequestsLoader.buildRequestEntries(response);

        return records;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(tag, errorCode, task);
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String tag, Object obj) {
        // TextUtils.equals tolerates null tags. Any tag that is not an accept or decline, such as
        // a page load, goes to the base handler.
        if (TextUtils.equals(tag, acceptRequestTag)) {
            reload();
        } else if (TextUtils.equals(tag, declineRequestTag)) {
            reload();
        } else {
            super.onCommandSuccess(tag, obj);
        }
        // Runs for every success, so the loading dialog from onLinkEdit or onLinkRemove closes
        // after the reload is started.
        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
