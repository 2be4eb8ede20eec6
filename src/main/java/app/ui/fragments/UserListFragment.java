/*
 * Shows a paged list of users for one of several list kinds chosen by an integer type: three
 * variants of an item's likers, followers, banned users, hidden newsfeed users or communities,
 * favourite users, story viewers and hidden story owners. buildRequest maps the type to a
 * VkSession fetch. The base list class asks for the first and later pages through makeRequestTag
 * and makeSecondRequestTag and passes responses through loadItems into the adapter. Long-pressing
 * a user in the removable kinds sends a removal whose tag is kept in requestTag; its success
 * removes the user and reports the new count to the host activity.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.feed.FriendsAdapter;
import app.feed.ImageLoadingAdapter;
import app.vk.task.ApiTask;

public class UserListFragment extends BaseListFragment<VKUsersArray> {

    // list kind passed in "args.type"
    private int type;

    /**
     * Read from the arguments in onActivityCreated; the item id is 0 when the fragment was made by
     * newInstance.
     */
    private int ownerId;
    private int itemId;

    private String objectType;

    /**
     * Selection callbacks are ignored, and a tap opens the user's profile. A long press sends a
     * removal request only for types 4, 5, 6, 7 and 9.
     */
    private FriendsAdapter.FriendsListener actionListener = new FriendsAdapter.FriendsListener() {
        @Override
        public void onSelectAll() {
        }

        @Override
        public void onSelectionChanged(int selected) {

        }

        @Override
        public void onUserClick(VKApiUserFull user) {
            Intent intent = IntentFactory.openProfileOfFullUser(user);
            startActivity(intent);
        }

        @Override
        public void onUserLongClick(VKApiUserFull user) {
            showLoading();

            switch (type) {
                case 5:
                    // hidden user
                    requestTag = VkSession.deleteNewsfeedBan(user.id, true, commandReceiver);
                    break;

                case 6:
                    // hidden community, sent with a negative id
                    requestTag = VkSession.deleteNewsfeedBan(-user.id, false, commandReceiver);
                    break;

                case 4:
                    // ask to delete from ignore list
                    requestTag = VkSession.unbanUser(user.id, commandReceiver);
                    break;

                case 7:
                    // favorites list
                    requestTag = VkSession.removeFaveUser(user.id, commandReceiver);
                    break;

                case 9:
                    // ask to delete from ignore list
                    requestTag = VkSession.unbanStoryOwner(user.id, commandReceiver);
                    break;
            }
        }
    };

    /**
     * Tag of the latest removal request; onCommandSuccess compares incoming tags to it.
     */
    private String requestTag;
    /**
     * Server total minus the users skipped in loadItems, or the adapter size after a removal; this
     * is the value passed to the host activity.
     */
    private int count;
    /**
     * Users skipped since the first page; it is added to the adapter size to form the next offset.
     */
    private int skippedCount;

    /**
     * Pages hold 30 users starting at offset. Types 5 and 6 fetch the whole list without an
     * offset, and an unknown type returns null.
     */
    private String buildRequest(int offset) {
        String requestId = null;
        switch (type) {
            case 0:
                requestId = VkSession.fetchLikers(objectType, ownerId, itemId, false, false, offset, 30, commandReceiver);
                break;

            case 1:
                requestId = VkSession.fetchLikers(objectType, ownerId, itemId, true, false, offset, 30, commandReceiver);
                break;

            case 2:
                requestId = VkSession.fetchLikers(objectType, ownerId, itemId, false, true, offset, 30, commandReceiver);
                break;

            case 3:
                requestId = VkSession.fetchFollowers(ownerId, offset, 30, commandReceiver);
                break;

            case 4:
                requestId = VkSession.fetchBannedUsers(offset, 30, commandReceiver);
                break;

            case 5:
                // hidden users
                requestId = VkSession.fetchNewsfeedBanned(true, commandReceiver);
                break;

            case 6:
                // hidden communities
                requestId = VkSession.fetchNewsfeedBanned(false, commandReceiver);
                break;

            case 7:
                requestId = VkSession.fetchFaveUsers(offset, 30, commandReceiver);
                break;

            case 8:
                requestId = VkSession.fetchStoryViewers(itemId, ownerId, offset, 30, commandReceiver);
                break;

            case 9:
                requestId = VkSession.fetchHiddenStoryOwners(offset, 30, commandReceiver);
                break;
        }
        return requestId;
    }

    /**
     * For lists not tied to an item; the object type stays null and the item id 0.
     */
    public static UserListFragment newInstance(int type, int ownerId) {
        UserListFragment fragment = new UserListFragment();

        Bundle args = new Bundle();
        args.putInt("args.type", type);

        args.putInt("args.owner_id", ownerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For item-bound kinds such as likers (types 0 to 2) and story viewers (type 8), which need
     * the owner and item ids.
     */
    public static UserListFragment newItemInstance(int type, String objectType, int ownerId, int itemId) {
        UserListFragment fragment = new UserListFragment();

        Bundle args = new Bundle();
        args.putInt("args.type", type);
        args.putString("args.object_type", objectType);

        args.putInt("args.owner_id", ownerId);
        args.putInt("args.item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    /**
     * The host receives the count only if it implements LikesListener (types 0 to 2) or
     * ItemChangeListener (types 5 and 6); other types report nothing. The checks are exclusive, so
     * a host implementing both gets only the LikesListener calls.
     */
    private void notifyParentCount() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof LikesListener) {
                if (type == 0) {
                    ((LikesListener) activity).onLike(count);
                } else if (type == 1) {
                    ((LikesListener) activity).onUnlike(count);
                } else if (type == 2) {
                    ((LikesListener) activity).onLikesOpen(count);
                }
            } else if (activity instanceof ItemChangeListener) {
                if (type == 5) {
                    ((ItemChangeListener) activity).onItemChanged(count);
                } else if (type == 6) {
                    ((ItemChangeListener) activity).onItemRemoved(count);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type defaults to 0, the first likers variant.
        type = getArguments().getInt("args.type");
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((FriendsAdapter) adapter).addUsers((ArrayList<VKApiUserFull>) items);
    }

    /**
     * Only the first page reports the count to the host.
     */
    @Override
    protected void onFirstPageLoaded(Object items) {
        ((FriendsAdapter) adapter).setUsers((ArrayList<VKApiUserFull>) items);
        notifyParentCount();
    }

    @Override
    protected ArrayList<VKApiUserFull> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // The divider is hidden for types 3, 4, 8 and 9. The last argument is 1 for types 4 to 7
        // and 9 and 0 otherwise; for example, type 8 gives 0 and type 5 gives 1.
        boolean showDivider = type != 3 && type != 4
                && type != 8 && type != 9;
        return new FriendsAdapter(getActivity(), actionListener, true, showDivider, getSecondaryColor(),
                type >= 4 && type != 8 ? 1 : 0);
    }

    @Override
    protected String makeRequestTag(boolean newFilter) {
        // A fresh first load resets the skip count, so offsets start again from zero.
        skippedCount = 0;
        return buildRequest(0);
    }

    @Override
    protected String makeSecondRequestTag() {
        String requestId = null;
        // Hidden users and communities arrive in one response, so no further page is requested for
        // types 5 and 6. Example offset: 28 shown users plus 2 skipped gives offset 30.
        if (type != 6 && type != 5) {
            requestId = buildRequest(adapter.getItemCount() + skippedCount);
        }
        return requestId;
    }

    /**
     * A null response gives null. count starts at the server total and drops by one per skipped
     * user: a total of 30 with 2 empty last names gives 28, and skippedCount grows by 2 across
     * pages.
     */
    @Override
    protected ArrayList<VKApiUserFull> loadItems(VKUsersArray obj) {
        if (obj == null) {
            return null;
        }

        count = obj.getCount();

        ArrayList<VKApiUserFull> filteredUsers = new ArrayList<>();
        for (VKApiUserFull user : obj) {
            // entries without a last name are skipped and not counted
            if (TextUtils.isEmpty(user.last_name)) {
                count--;
                skippedCount++;
                continue;
            }

            filteredUsers.add(user);
        }

        return filteredUsers;
    }

    @Override
    protected String getEmptyText() {
        // Type 9 reuses the banned users text; unknown types fall back to the base text.
        switch (type) {
            case 1:
                return TheApp.getAppContext().getString(R.string.label_empty_no_reposts);
            case 0:
                return TheApp.getAppContext().getString(R.string.label_empty_no_likes);
            case 2:
                return TheApp.getAppContext().getString(R.string.label_empty_no_friends);
            case 3:
                return TheApp.getAppContext().getString(R.string.label_empty_no_followers);
            case 7:
                return TheApp.getAppContext().getString(R.string.label_empty_no_fav);
            case 4:
                return TheApp.getAppContext().getString(R.string.label_empty_no_banned_users);
            case 5:
                return TheApp.getAppContext().getString(R.string.label_empty_no_hidden_users);
            case 6:
                return TheApp.getAppContext().getString(R.string.label_empty_no_hidden_communities);
            case 9:
                return TheApp.getAppContext().getString(R.string.label_empty_no_banned_users);
            case 8:
                return TheApp.getAppContext().getString(R.string.label_empty_story_viewers);
        }
        return super.getEmptyText();
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        // Dismisses the removal progress before the base error handling runs.
        dismissProgressDialog();
        super.onCommandError(tag, e, task);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // A removal result is the removed user's id. The adapter update is posted to the loading
        // view's queue; count then becomes the adapter size, and both the empty view and the host
        // are refreshed. Other tags go to the base class.
        if (StringUtils.isSameText(requestTag, tag)) {
            dismissProgressDialog();
            final int id = (Integer) result;
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    ((FriendsAdapter) adapter).removeUser(id);

                    count = adapter.getItemCount();

                    updateEmptyView();
                    notifyParentCount();
                }
            });
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Missing keys give a null object type and zero ids.
        objectType = getArguments().getString("args.object_type");

        ownerId = getArguments().getInt("args.owner_id");
        itemId = getArguments().getInt("args.item_id");
    }
}
