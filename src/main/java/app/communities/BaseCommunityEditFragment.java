/*
 * Base screen for editing one community's settings, with the form left to subclasses. On view
 * creation the community and its settings come from saved state or from the arguments. Settings
 * already present are bound at once; otherwise they are fetched and bound when the reply arrives.
 * The done action asks the subclass for the changed fields and, if there are any, sends one edit
 * request; a reply of 1 lets the subclass apply the changes and closes the screen. Two request ids
 * keep the load and save replies apart, and the subclass layout must contain the loading view,
 * because every loading toggle posts to it.
 */
package app.communities;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.ui.fragments.BaseFragment;
import app.vk.task.ApiTask;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiCommunitySettings;

import java.util.Map;

import api.VkSession;

public abstract class BaseCommunityEditFragment extends BaseFragment {
    private static final String ARG_COMMUNITY = "ARG_COMMUNITY";
    private static final String COMMUNITY_SETTINGS = "COMMUNITY_SETTINGS";

    private VKApiCommunityFull mCommunity;
    private VKApiCommunitySettings mSettings;
    private View mRoot;
    private View mLoadingView;
    private String mLoadRequestId;
    private String mDoneRequestId;
    private Map<String, String> mParams;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added only when absent, so recreating the menu does not add a second done
        // button.
        MenuItem doneItem = menu.findItem(com.welvevik.vkfree.R.id.id_done);
        if (doneItem == null) {
            doneItem = menu.add(0, com.welvevik.vkfree.R.id.id_done, 1, com.welvevik.vkfree.R.string.action_done);
            // The first state matches a disabled item and the empty state set matches anything, so
            // the order matters: the disabled icon must be added first.
            StateListDrawable icon = new StateListDrawable();
            icon.addState(new int[]{-android.R.attr.state_enabled}, androidx.appcompat.content.res.AppCompatResources.getDrawable(TheApp.getAppContext(), com.welvevik.vkfree.R.drawable.ic_bar_check_30_svg));
            icon.addState(new int[]{}, androidx.appcompat.content.res.AppCompatResources.getDrawable(TheApp.getAppContext(), com.welvevik.vkfree.R.drawable.ic_bar_check_svg));
            doneItem.setIcon(icon);
            doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        doneItem.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View root = createContentView(inflater, container);
        mLoadingView = root.findViewById(com.welvevik.vkfree.R.id.loading);
        mRoot = root;

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case com.welvevik.vkfree.R.id.id_done:
                // Kept so that a successful save can pass the same map to saveChanges.
                mParams = this.collectChanges(mSettings);

                int changed = mParams.size();
                // With no changes no request is sent and loading stays hidden, but the item still
                // counts as handled.
                if (changed > 0) {
                    setLoadingVisible(true);
                    String requestId = VkSession.editGroup(mCommunity.getId(), mParams, commandReceiver);
                    mDoneRequestId = requestId;
                }
                retValue = true;
                break;

            default:
                retValue = false;
        }

        return retValue;
    }

    protected abstract Map<String, String> collectChanges(VKApiCommunitySettings settings);

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem doneItem = menu.findItem(com.welvevik.vkfree.R.id.id_done);
        if (doneItem != null) {
            // The icon is rebuilt on each prepare with the same two states used when the item was
            // added.
            StateListDrawable icon = new StateListDrawable();
            icon.addState(new int[]{-android.R.attr.state_enabled}, androidx.appcompat.content.res.AppCompatResources.getDrawable(TheApp.getAppContext(), com.welvevik.vkfree.R.drawable.ic_bar_check_30_svg));
            icon.addState(new int[]{}, androidx.appcompat.content.res.AppCompatResources.getDrawable(TheApp.getAppContext(), com.welvevik.vkfree.R.drawable.ic_bar_check_svg));
            doneItem.setIcon(icon);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both lets a restored screen bind at once without fetching the settings again.
        outState.putParcelable(ARG_COMMUNITY, mCommunity);
        outState.putParcelable(COMMUNITY_SETTINGS, mSettings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over the arguments; if the settings had not arrived before the state
        // was saved, they are null here and are fetched again.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        mCommunity = args.getParcelable(ARG_COMMUNITY);

        mSettings = args.getParcelable(COMMUNITY_SETTINGS);
        if (mSettings != null) {
            bindSettings(mCommunity, mSettings, savedInstanceState);
        } else {
            loadSettings();
        }
    }

    protected abstract void bindSettings(VKApiCommunityFull community, VKApiCommunitySettings settings, Bundle savedInstanceState);

    private void loadSettings() {
        setLoadingVisible(true);
        String requestId = VkSession.fetchCommunitySettings(mCommunity.getId(), mCommunity.type, commandReceiver);
        mLoadRequestId = requestId;
    }

    protected abstract void saveChanges(Map<String, String> changes, VKApiCommunityFull community, VKApiCommunitySettings settings);

    @Override
    protected View getListView() {
        return mRoot;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCommandRecoverableError(String message, ExceptionWithErrorCode ex, ApiTask<?> callback) {
        super.onCommandRecoverableError(message, ex, callback);
        setLoadingVisible(false);
    }

    @Override
    public void onCommandError(String message, ExceptionWithErrorCode ex, ApiTask<?> callback) {
        super.onCommandError(message, ex, callback);
        setLoadingVisible(false);
    }

    @Override
    public void onCommandSuccess(String message, Object result) {
        // Hidden for every reply, including ones this class does not handle.
        setLoadingVisible(false);

        if (StringUtils.isSameText(mLoadRequestId, message)) {
            mSettings = (VKApiCommunitySettings) result;
            setLoadingVisible(false);
            bindSettings(mCommunity, mSettings, null);
        } else if (StringUtils.isSameText(mDoneRequestId, message)) {
            Integer response = (Integer) result;
            // Only a reply of 1 applies the changes and pops this screen; any other value leaves
            // the form open with loading hidden.
            if (response == 1) {
                saveChanges(mParams, mCommunity, mSettings);
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void setLoadingVisible(boolean loadingVisible) {
        // Posting runs the visibility change on the view's thread, so this can be called from any
        // thread.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Adds the new value as text only when it differs: old 0 and new 1 put "1" under key, while
     * equal values add nothing, so the map holds only the edits.
     */
    protected static void putIntChange(String key, int oldValue, int value, Map<String, String> outParams) {
        if (oldValue != value) {
            outParams.put(key, String.valueOf(value));
        }
    }

    protected static void putLongChange(String key, long oldValue, long value, Map<String, String> outParams) {
        if (oldValue != value) {
            outParams.put(key, String.valueOf(value));
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal; when the texts differ, value must be non-null,
     * because its toString is what gets stored.
     */
    protected static void putTextChange(String key, CharSequence oldValue, CharSequence value, Map<String, String> outParams) {
        if (!TextUtils.equals(oldValue, value)) {
            outParams.put(key, value.toString());
        }
    }
}
