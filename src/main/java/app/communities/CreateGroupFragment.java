/*
 * A screen for creating a community: the user enters a title, picks a type from one spinner and,
 * for type position 1, picks a subtype from a second spinner that then replaces the description
 * field. Tapping the done item sends a create request through VkSession and keeps the returned
 * tag. A success callback whose tag matches that stored tag returns RESULT_OK to the hosting
 * activity, adding the community as an extra when the result is one, and finishes the activity.
 * Error callbacks, and every success callback, hide the loading view.
 */
package app.communities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiCommunityFull;

import api.VkSession;
import app.ui.fragments.BaseFragment;
import androidx.appcompat.content.res.AppCompatResources;
import app.vk.task.ApiTask;

public class CreateGroupFragment extends BaseFragment {
    /**
     * Tag of the last create request; incoming success callbacks are compared against it so
     * results of other requests do not close the screen.
     */
    private String mRequestTag;
    private EditText mTitle;
    private EditText mDescription;
    private Spinner mType;
    private Spinner mSubtype;
    private View mPublicSubtypeHolder;
    private View mLoadingView;

    public static CreateGroupFragment newInstance() {
        CreateGroupFragment f = new CreateGroupFragment();
        f.setArguments(new Bundle());

        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);

        MenuItem done = menu.findItem(R.id.id_done);
        if (done != null) {
            // States are matched in the order added, so the disabled entry must come before the
            // empty catch-all set, or the catch-all would always win.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{-android.R.attr.state_enabled},
                    AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_30_svg));
            sld.addState(new int[]{},
                    AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_svg));
            done.setIcon(sld);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_group, container, false);

        mTitle = (EditText) v.findViewById(R.id.edit_group_title);
        mDescription = (EditText) v.findViewById(R.id.edit_group_description);
        mType = (Spinner) v.findViewById(R.id.spinner_community_type);
        mSubtype = (Spinner) v.findViewById(R.id.spinner_public_subtype);
        mPublicSubtypeHolder = v.findViewById(R.id.public_subtype_holder);
        mLoadingView = v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning false leaves other menu items to be handled elsewhere.
        if (id != R.id.id_done) {
            return false;
        }

        String title = mTitle.getText().toString();
        // With an empty title nothing is sent and no loading is shown, yet the tap is still
        // reported as handled.
        if (!TextUtils.isEmpty(title)) {
            setLoadingVisible(true);

            // The description is read and sent even when it is hidden for the public type.
            String description = mDescription.getText().toString();
            int type = mType.getSelectedItemPosition();
            // The type is sent as its raw zero-based position, but the subtype is shifted by one,
            // so the first subtype entry (position 0) is sent as 1.
            int subtype = mSubtype.getSelectedItemPosition() + 1;
            mRequestTag = VkSession.createGroup(title, description, type, subtype, getCommandReceiver());
        }

        return true;
    }

    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode error, ApiTask<?> task) {
        super.onCommandRecoverableError(tag, error, task);
        setLoadingVisible(false);
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode error, ApiTask<?> task) {
        super.onCommandError(tag, error, task);
        setLoadingVisible(false);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // Loading is hidden before the tag check, so a success for any tag hides it.
        setLoadingVisible(false);
        if (!StringUtils.isSameText(mRequestTag, tag)) {
            return;
        }

        Activity a = getActivity();
        if (a != null) {
            Intent data = new Intent();
            // Any other result type still finishes with RESULT_OK, just without the extra.
            if (result instanceof VKApiCommunityFull) {
                data.putExtra("EXTRA_RESULT_COMMUNITY", (VKApiCommunityFull) result);
            }
            a.setResult(Activity.RESULT_OK, data);
            a.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.entries_group_types, R.layout.spinner_simple_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(adapter);

        mType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 of the type list swaps the description field for the subtype chooser;
                // every other position restores the description.
                if (position == 1) {  // public
                    mPublicSubtypeHolder.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.GONE);
                } else {
                    mPublicSubtypeHolder.setVisibility(View.GONE);
                    mDescription.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.entries_public_subtypes, R.layout.spinner_simple_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSubtype.setAdapter(adapter);

        // The menu is enabled only after the spinners have adapters, so the done handler reads
        // fully set-up views.
        setHasOptionsMenu(true);
    }

    @Override
    protected void setLoadingVisible(final boolean visible) {
        // Posting runs the change on the view's UI thread, so command callbacks from other threads
        // can call this.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
