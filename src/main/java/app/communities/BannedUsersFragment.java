/*
 * Shows the users and communities banned from one group as a paged list and lets each be unbanned.
 * Pages of 30 are requested through VkSession, and each call returns a request id. Replies reach
 * loadItems, which turns them into AuthorHolder rows, and the base class then hands those rows to
 * the adapter as a first or an appended page. The group id must be in the arguments before any
 * request is built, because every request uses it. An unban's id is kept in removeRequest so that
 * onCommandSuccess can tell its reply from page replies and handle it here instead of in the base
 * class.
 */
package app.communities;

import android.content.Intent;
import android.os.Bundle;

import app.feed.ImageLoadingAdapter;
import feed.UserListAdapter;
import app.ui.fragments.BaseListFragment;
import app.vk.task.ApiTask;

import api.IntentFactory;
import api.VkSession;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiBanned;
import com.vk.sdk.api.model.VKBannedArray;

import java.util.ArrayList;

public class BannedUsersFragment extends BaseListFragment<VKBannedArray> {
    private int groupId;
    private String removeRequest;
    /**
     * Adapter callbacks: tapping a row's author opens that profile, and its remove action shows
     * loading and sends the unban request for that user in this group.
     */
    private UserListAdapter.UserListListener adapterListener = new UserListAdapter.UserListListener() {
        @Override
        public void onAuthorClick(AuthorHolder author) {
            Intent intent = IntentFactory.openProfileFromAuthor(author);
            startActivity(intent);
        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onRemoveClick(AuthorHolder author) {
            showLoading();
            removeRequest = VkSession.unbanGroupUser(groupId, author.userId, commandReceiver);
        }

        @Override
        public void onSelectionCleared() {

        }
    };
    /**
     * Total reported by the last page, minus entries that had neither a profile nor a group; it is
     * reset to the adapter size after an unban.
     */
    private int count;

    @Override
    public String makeRequestTag(boolean append) {
        // Always asks from offset 0, whatever append is.
        return buildRequest(0);
    }

    @Override
    public String makeSecondRequestTag() {
        // Uses the number of rows already shown as the offset, so with 30 rows loaded the next
        // page starts at 30.
        return buildRequest(adapter.getItemCount());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set by newInstance under the same key.
        groupId = getArguments().getInt("args.group_id");
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ((UserListAdapter) adapter).setUsers((ArrayList<AuthorHolder>) items);
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((UserListAdapter) adapter).appendUsers((ArrayList<AuthorHolder>) items);
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    private String buildRequest(int offset) {
        return VkSession.fetchBannedMembers(groupId, offset, 30, commandReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected ArrayList<AuthorHolder> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<AuthorHolder> loadItems(VKBannedArray response) {
        if (response == null) {
           return null;
        }

        count = response.getCount();

        ArrayList<AuthorHolder> result = new ArrayList<>();
        // Entries with neither a profile nor a group get no row and are taken off count: a page
        // reporting 10 with one such entry leaves count at 9.
        for (VKApiBanned banned : response) {
            if (banned.profile != null) {
                result.add(new AuthorHolder(banned.profile));
            } else if (banned.group != null) {
                result.add(new AuthorHolder(banned.group));
            } else {
                count--;
            }
        }

        return result;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new UserListAdapter(getActivity(), adapterListener, false, false, getImageLoader(), 1);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(com.welvevik.vkfree.R.string.label_empty_no_banned_users);
    }

    @Override
    public void onCommandError(String message, ExceptionWithErrorCode codeEx, ApiTask<?> callback) {
        dismissProgressDialog();

        super.onCommandError(message, codeEx, callback);
    }

    @Override
    public void onCommandSuccess(String message, Object result) {
        if (StringUtils.isSameText(removeRequest, message)) {
            dismissProgressDialog();

            final int newCount = (int) result;
            // Posted to the loading view so the adapter change and the empty-view update run on
            // that view's thread; afterwards count matches the rows left.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    ((UserListAdapter) adapter).removeItems(newCount);
                    count = adapter.getItemCount();
                    updateEmptyView();
                }
            });
        } else {
            super.onCommandSuccess(message, result);
        }
    }

    public static BannedUsersFragment newInstance(int groupId) {
        BannedUsersFragment frag = new BannedUsersFragment();
        Bundle args = new Bundle();
        args.putInt("args.group_id", groupId);
        frag.setArguments(args);
        return frag;
    }
}
