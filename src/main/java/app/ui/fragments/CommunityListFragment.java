/*
 * Shows the user's communities as a paged list that also offers leaving a community. Each page
 * request asks for 30 communities: the first starts at offset 0, and later ones start at the
 * adapter's current item count. loadItems turns each response into a list, which onFirstPageLoaded
 * or onItemsLoaded passes to CommunityAdapter2. Joining opens the community's profile. Leaving
 * sends a request whose tag is kept in leaveRequestId, so onCommandSuccess can tell that reply
 * apart from page replies and drop the community by id.
 */
package app.ui.fragments;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;

import api.IntentFactory;
import api.VkSession;
import app.feed.CommunityAdapter2;
import app.feed.CommunityListener;
import app.feed.ImageLoadingAdapter;
import app.vk.task.ApiTask;

import java.util.ArrayList;
import java.util.List;

public class CommunityListFragment extends BaseListFragment<VKApiCommunityArray> implements CommunityListener
{
    /**
     * Tag of the latest leave request; it stays null until the first leave.
     */
    private String leaveRequestId;
    private boolean showDelete = false;

    /**
     * Always stores showDelete as true; onCreate reads it back, so instances need these arguments
     * or getArguments() there would be null.
     */
    public static CommunityListFragment newInstance()
    {
        CommunityListFragment f = new CommunityListFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg.showDelete", true);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showDelete = getArguments().getBoolean("arg.showDelete");
    }

    @Override
    protected void onItemsLoaded(Object items)
    {
        ((CommunityAdapter2) adapter).appendCommunities((List<VKApiCommunityFull>) items);
    }

    @Override
    protected ImageLoadingAdapter createAdapter()
    {
        // The flag read in onCreate decides whether the adapter offers the delete action.
        return new CommunityAdapter2(getActivity(), this, true, true, showDelete);
    }

    @Override
    protected String getEmptyText()
    {
        return TheApp.getAppContext().getString(R.string.label_no_communities);
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    protected boolean isParentNotifyEnabled()
    {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled()
    {
        return true;
    }

    @Override
    protected List<VKApiCommunityArray> loadItemsInBackground()
    {
        return null;
    }

    @Override
    public void onCommunityJoin(VKApiCommunityFull user)
    {
        // Opens the profile for the negated id, so community 123 is opened as -123.
        startActivity(IntentFactory.openProfile(-user.id));
    }

    @Override
    protected void onFirstPageLoaded(Object data)
    {
        ((CommunityAdapter2) adapter).setCommunities((List<VKApiCommunityFull>) data);
    }

    @Override
    public String makeRequestTag(boolean moreItems)
    {
        // Ignores moreItems and always asks for the first 30 items from offset 0.
        return VkSession.fetchGroupsPage(0, 30, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag()
    {
        // The offset is the number of rows already shown, so after 30 rows the request covers
        // items 30 to 59.
        return VkSession.fetchGroupsPage(adapter.getItemCount(), 30, commandReceiver);
    }

    @Override
    protected ArrayList<VKApiCommunityFull> loadItems(VKApiCommunityArray data)
    {
        // A null response stays null instead of becoming an empty list.
        if (data == null) {
            return null;
        }
        ArrayList<VKApiCommunityFull> list = new ArrayList<VKApiCommunityFull>();
        list.addAll(data);
        return list;
    }

    @Override
    public void onCommunityLeave(VKApiCommunityFull user)
    {
        showLoading();
        // The returned tag is kept so the success reply can be matched to this leave.
        leaveRequestId = VkSession.leaveGroup(user.id, commandReceiver);
    }

    @Override
    protected void onEmptyData()
    {
        updateEmptyView();
    }

    private void removeItem(final int communityId)
    {
        // The removal is posted to the view's UI-thread queue, so the adapter change, the counter
        // and the empty view are updated together there.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                ((CommunityAdapter2) adapter).removeById(communityId);
                // Keeps the known total in step with the removed row, so the empty view can appear
                // once the last community is gone.
                totalItemCount--;
                updateEmptyView();
            }
        });
    }

    @Override
    public void onCommandSuccess(String tag, Object response)
    {
        if (StringUtils.isSameText(leaveRequestId, tag)) {
            dismissProgressDialog();
            // A leave reply carries the id of the community that was left, as an Integer.
            int communityId = (Integer) response;
            removeItem(communityId);

        } else {
            super.onCommandSuccess(tag, response);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task)
    {
        // Runs for every failed request, page loads and leaves alike, before the base error
        // handling.
        dismissProgressDialog();
        super.onCommandError(tag, errorCode, task);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
