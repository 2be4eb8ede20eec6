/*
 * Shows a list of users fetched as VKUsersArray pages, dropping users without a last name before
 * they reach the UserListAdapter. The first loaded page replaces the adapter's users and later
 * pages are appended. User clicks are forwarded to the attached activity only when it implements
 * UserListener. After the base class handles a command's success or error, the progress dialog is
 * closed.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKUsersArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.feed.ImageLoadingAdapter;
import app.feed.UserListAdapter;
import app.feed.UserListAdapter.UserListener;
import app.vk.task.ApiTask;

public abstract class UsersListFragment extends BaseListFragment<VKUsersArray> implements UserListener {

    /**
     * Read from "arg.friends_only" in onCreate; getBoolean gives false when the key is absent.
     */
    protected boolean friendsOnly;
    /**
     * Counts dropped users across all loaded pages; it is never reset here, so it accumulates.
     */
    protected int skippedCount;
    /**
     * Weak, so the fragment does not keep the activity reachable; stays null unless onAttach sees
     * a UserListener activity.
     */
    private WeakReference<UserListener> listener;

    @Override
    protected void onItemsLoaded(final Object object) {
        ((UserListAdapter) adapter).addUsers((ArrayList<VKApiUserFull>) object);
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // getArguments() must be non-null here; a missing padding key yields 0.
        final int extraTopPadding = getArguments().getInt("arg.extra_top_padding", 0);
        return new UserListAdapter(getActivity(), this, extraTopPadding, getTertiaryColor());
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_no_users);
    }

    @Override
    public void onEmptyData() { }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected void onFirstPageLoaded(final Object object) {
        ((UserListAdapter) adapter).setUsers((ArrayList<VKApiUserFull>) object);
    }

    @Override
    protected ArrayList<VKApiUser> loadItemsInBackground() {
        return null;
    }

    // Drops users without a last name and lowers the total count for each one dropped
    @Override
    protected ArrayList<VKApiUserFull> loadItems(final VKUsersArray data) {
        // Null data returns null without changing totalItemCount.
        if (data == null) return null;

        // Example: a count of 10 with 2 users lacking a last name leaves totalItemCount at 8 and
        // adds 2 to skippedCount.
        totalItemCount = data.getCount();
        final ArrayList<VKApiUserFull> usersList = new ArrayList<>();

        for (final VKApiUserFull user : data) {
            if (TextUtils.isEmpty(user.last_name)) {
                totalItemCount--;
                skippedCount++;
            } else {
                usersList.add(user);
            }
        }
        return usersList;
    }

    @Override
    public void onUserClick(final VKApiUser user) {
        // The referent may be gone or never set, in which case the click is silently dropped.
        final UserListener theListener = listener != null ? listener.get() : null;
        if (theListener != null) {
            theListener.onUserClick(user);
        }
    }

    @Override
    public void onCommandError(final String command, final ExceptionWithErrorCode error, final ApiTask<?> apiTask) {
        super.onCommandError(command, error, apiTask);
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(final String command, final Object data) {
        super.onCommandSuccess(command, data);
        dismissProgressDialog();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendsOnly = getArguments().getBoolean("arg.friends_only");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Other activities leave listener unchanged.
        if (activity instanceof UserListener) {
            listener = new WeakReference<>((UserListener) activity);
        }
    }
}
