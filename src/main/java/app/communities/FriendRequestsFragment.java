/*
 * Lists pending group invitations in pages of 20 and lets each one be joined or left. Adapter
 * callbacks carry an id as the cookie string, send a join or leave request, and keep that
 * request's id. When a reply matches either id the list is reloaded through refresh; other replies
 * go to the base class for paging. After each appended page, the host activity, if it implements
 * CountersHost, is told the current number of rows.
 */
package app.communities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.feed.FriendRequestAdapter2;
import app.feed.ImageLoadingAdapter;
import app.feed.ItemCallback;
import app.ui.fragments.BaseListFragment;
import app.vk.task.ApiTask;
import app.vk.task.LoadInvitesTask;

import api.IntentFactory;
import api.VkSession;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiInvitesWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;

public class FriendRequestsFragment extends BaseListFragment<VKApiInvitesWithProfiles> {
    private String removeRequestId;
    private String addRequestId;
    /**
     * Each cookie must be a decimal integer id, or parseInt throws NumberFormatException.
     */
    private ItemCallback actionListener = new ItemCallback() {
        @Override
        public void onLinkAction(String cookie, boolean forced) {
            int userId = Integer.parseInt(cookie);
            removeRequestId = VkSession.leaveGroup(userId, commandReceiver);
        }

        @Override
        public void onLinkEdit(String cookie, boolean forced) {
            showLoading();
            int userId = Integer.parseInt(cookie);
            addRequestId = VkSession.joinGroup(userId, false, commandReceiver);
        }

        @Override
        public void onLinkRemove(String cookie, boolean forced) {
            showLoading();
            int userId = Integer.parseInt(cookie);
            // A forced remove sends a join with the flag set to true instead of a leave.
            if (forced) {
                addRequestId = VkSession.joinGroup(userId, true, commandReceiver);
            } else {
                removeRequestId = VkSession.leaveGroup(userId, commandReceiver);
            }
        }

        @Override
        public void onPositionChanged(int position) {
            Intent intent = IntentFactory.openProfile(position);
            startActivity(intent);
        }
    };

    @Override
    public String makeRequestTag(boolean append) {
        // The first page always starts at offset 0, whatever append is.
        return VkSession.fetchGroupInvites(0, 20, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // The offset is the row count already shown, so with 40 rows the next page starts at 40.
        return VkSession.fetchGroupInvites(adapter.getItemCount(), 20, commandReceiver);
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ((FriendRequestAdapter2) adapter).setRequests((ArrayList) items);
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((FriendRequestAdapter2) adapter).appendRequests((ArrayList) items);

        // Reported only for appended pages; the first page does not update the counter.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CountersHost) {
            ((CountersHost) activity).setFriendRequestsCount(adapter.getItemCount());
        }
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<LoadInvitesTask.InviteItem> loadItems(VKApiInvitesWithProfiles response) {
        // A null response yields null rather than an empty list.
        if (response == null) {
            return null;
        }

        return LoadInvitesTask.buildInviteList(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new FriendRequestAdapter2(getActivity(), actionListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(com.welvevik.vkfree.R.string.label_no_new_friend_requests);
    }

    public static FriendRequestsFragment newInstance() {
        FriendRequestsFragment frag = new FriendRequestsFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCommandError(String message, ExceptionWithErrorCode codeEx, ApiTask<?> callback) {
        super.onCommandError(message, codeEx, callback);
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String message, Object result) {
        // A join or leave reply reloads the list through refresh rather than editing single rows.
        if (TextUtils.equals(message, addRequestId) || TextUtils.equals(message, removeRequestId)) {
            refresh();
        } else {
            super.onCommandSuccess(message, result);
        }

        // Runs after either branch, so every reply closes the progress dialog.
        dismissProgressDialog();
    }
}
