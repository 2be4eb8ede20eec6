/*
 * Form for creating a new photo album or editing an existing one, either for the user or for a
 * group. The arguments carry the album, where null means create, and a group id; onActivityCreated
 * reads both and fills the form. For a group it shows two admin checkboxes; otherwise it shows two
 * privacy spinners. The done menu item calls saveAlbumEdits or createAlbum. Both check the title,
 * send a request and keep its tag. onCommandSuccess matches that tag and finishes the activity
 * with the album under "extra.EXTRA_ALBUM". Menu actions rely on album and groupId, which are set
 * only in onActivityCreated, so the menu is enabled at its end.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPrivacy;

import api.VkSession;
import app.util.AppLog;
import app.vk.task.ApiTask;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.Collections;

public class CreateEditAlbumFragment extends BaseFragment
{
    private EditText titleEdit;
    private EditText descriptionEdit;
    private View albumPrivacyRow;
    private Spinner albumPrivacySpinner;
    private View commentPrivacyRow;
    private Spinner commentPrivacySpinner;
    private AppCompatCheckBox uploadByAdminsBox;
    private AppCompatCheckBox commentsDisabledBox;

    /**
     * Tags of the pending create and edit requests, compared in onCommandSuccess to route replies.
     */
    private String createRequestId;
    private String editRequestId;

    /**
     * Null in create mode; in edit mode the same object is updated and returned as the result.
     */
    private VKApiPhotoAlbum album;
    /**
     * Positive for a group album; -1 when the argument is missing, which means a user album.
     */
    private int groupId;

    public static CreateEditAlbumFragment newInstance(VKApiPhotoAlbum album, int groupId)
    {
        CreateEditAlbumFragment f = new CreateEditAlbumFragment();

        Bundle args = new Bundle();
        AppLog.recordCrash("CreateEditAlbumFragment newInstance()");
        args.putParcelable("arg.album", album);
        args.putInt("arg.group_id", groupId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.verboseTagged(32);
        View v = inflater.inflate(R.layout.fragment_create_album, container, false);

        titleEdit = (EditText) v.findViewById(R.id.edit_title);
        descriptionEdit = (EditText) v.findViewById(R.id.edit_description);
        // Whole rows holding the privacy spinners, hidden as a unit for group albums.
        albumPrivacyRow = v.findViewById(R.id.spinner1);
        commentPrivacyRow = v.findViewById(R.id.spinner2);
        albumPrivacySpinner = (Spinner) v.findViewById(R.id.spinner_privacy_album);
        commentPrivacySpinner = (Spinner) v.findViewById(R.id.spinner_privacy_comment);
        uploadByAdminsBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox_upload_by_admins);
        commentsDisabledBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox_comments_disabled);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.done, menu);

        MenuItem item = menu.findItem(R.id.id_done);
        if (item != null) {
            // Android uses the first state set that matches, so the disabled icon is added before
            // the empty set, which matches every state; in the other order the disabled icon would
            // never show.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] { -android.R.attr.state_enabled }, AppCompatResources.getDrawable(TheApp.getAppContext(),R.drawable.ic_bar_check_30_svg));
            bg.addState(new int[] {}, AppCompatResources.getDrawable(TheApp.getAppContext(),R.drawable.ic_bar_check_svg));
            item.setIcon(bg);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A loaded album means edit mode; otherwise a new album is created.
        if(item.getItemId() == R.id.id_done) {
            if (album != null) {
                saveAlbumEdits();
            } else {
                createAlbum();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void createAlbum()
    {
        String title = titleEdit.getText().toString();
        // Titles shorter than two characters, including an empty one, stop here with a toast and
        // no request, so "A" is rejected and "Ab" passes.
        if(title.length() < 2) {
            Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.error_enter_album_title), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        // Group albums send the admin-upload and comments-disabled flags; user albums send the two
        // spinner choices instead, each as a one-item list with "only_me" as the fallback value.
        if (groupId > 0) {
            createRequestId = VkSession.createGroupAlbum(title, descriptionEdit.getText().toString(),
                    groupId, uploadByAdminsBox.isChecked(), commentsDisabledBox.isChecked(), commandReceiver);
        } else {
            createRequestId = VkSession.createAlbum(title, descriptionEdit.getText().toString(),
                    Collections.singletonList(VKPrivacy.getPrivacyStringByPos(albumPrivacySpinner.getSelectedItemPosition(), "only_me")),
                    Collections.singletonList(VKPrivacy.getPrivacyStringByPos(commentPrivacySpinner.getSelectedItemPosition(), "only_me")),
                    commandReceiver);
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object response)
    {
        // A create reply carries the new album, which becomes the result; an edit reply is
        // answered with this.album, already updated in saveAlbumEdits.
        if (TextUtils.equals(createRequestId, tag)) {
            dismissProgressDialog();
            Activity activity = getActivity();
            // The activity can be gone by the time the reply arrives; then no result is set.
            if (activity != null) {
                Intent intent = new Intent();
                VKApiPhotoAlbum album = (VKApiPhotoAlbum) response;
                intent.putExtra("extra.EXTRA_ALBUM", album);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        } else if (TextUtils.equals(editRequestId, tag)) {
            dismissProgressDialog();
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("extra.EXTRA_ALBUM", this.album);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        } else {
            super.onCommandSuccess(tag, response);
        }
    }

    public void saveAlbumEdits()
    {
        String title = titleEdit.getText().toString();
        if(title.length() < 2) {
            Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.error_enter_album_title), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        // The new values are written into the album before the request, because the edit-success
        // branch returns this object and not the reply.
        album.title = title;
        album.description = descriptionEdit.getText().toString();

        if (groupId > 0) {
            album.upload_by_admins_only = uploadByAdminsBox.isChecked();
            album.comments_disabled = commentsDisabledBox.isChecked();
            editRequestId = VkSession.editGroupAlbum(album.id, album.owner_id, title,
                    descriptionEdit.getText().toString(), uploadByAdminsBox.isChecked(),
                    commentsDisabledBox.isChecked(), commandReceiver);

        } else {
            // Here null is the fallback, and a null value is sent as a null list instead of a
            // one-item list, unlike createAlbum's "only_me".
            String albumPrivacy = VKPrivacy.getPrivacyStringByPos(albumPrivacySpinner.getSelectedItemPosition(), null);
            String commentPrivacy = VKPrivacy.getPrivacyStringByPos(commentPrivacySpinner.getSelectedItemPosition(), null);
            editRequestId = VkSession.editAlbum(album.id, album.owner_id, title,
                    descriptionEdit.getText().toString(),
                    albumPrivacy != null ? Collections.singletonList(albumPrivacy) : null,
                    commentPrivacy != null ? Collections.singletonList(commentPrivacy) : null,
                    commandReceiver);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task)
    {
        // Any failed request closes the progress dialog before the base class handles the error.
        dismissProgressDialog();
        super.onCommandError(tag, errorCode, task);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Album and group id are read here, after the views exist, so the fields can be filled at
        // once.
        album = getArguments().getParcelable("arg.album");
        if (album != null) {
            titleEdit.setText(album.title);
            // Puts the cursor after the loaded text.
            titleEdit.setSelection(titleEdit.getText().length());
            descriptionEdit.setText(album.description);
            descriptionEdit.setSelection(descriptionEdit.getText().length());
        }

        groupId = getArguments().getInt("arg.group_id", -1);
        if (groupId > 0) {
            albumPrivacyRow.setVisibility(View.GONE);
            commentPrivacyRow.setVisibility(View.GONE);

            // Each checkbox gets its own drawable with explicit bounds, because
            // setCompoundDrawables draws a drawable at the bounds already set on it.
            Drawable drawable = new IconDrawable(getActivity());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            uploadByAdminsBox.setCompoundDrawables(null, null, drawable, null);

            drawable = new IconDrawable(getActivity());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            commentsDisabledBox.setCompoundDrawables(null, null, drawable, null);

            if (album != null) {
                uploadByAdminsBox.setChecked(album.upload_by_admins_only);
                commentsDisabledBox.setChecked(album.comments_disabled);
            }

        } else {
            uploadByAdminsBox.setVisibility(View.GONE);
            commentsDisabledBox.setVisibility(View.GONE);

            // Both spinners start with the basic entries list and switch to the extended list when
            // the album's privacy object has no privacy setting.
            int albumPrivacyArray = R.array.entries_album_permissions;
            int commentPrivacyArray = R.array.entries_album_permissions;
            if (album != null) {
                VKPrivacy privacy = album.privacy_view;
                if (privacy != null && privacy.getPrivacySetting() == null) {
                    albumPrivacyArray = R.array.entries_extended_album_permissions;
                }
                privacy = album.privacy_comment;
                if (privacy != null && privacy.getPrivacySetting() == null) {
                    commentPrivacyArray = R.array.entries_extended_album_permissions;
                }
            }

            // The entries list must be set before setSelection below, because the position indexes
            // into it.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    albumPrivacyArray, R.layout.spinner_simple_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            albumPrivacySpinner.setAdapter(adapter);

            adapter = ArrayAdapter.createFromResource(getActivity(), commentPrivacyArray, R.layout.spinner_simple_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            commentPrivacySpinner.setAdapter(adapter);

            if (album != null) {
                if (album.privacy_view != null) {
                    albumPrivacySpinner.setSelection(album.privacy_view.getPredefinedPrivacyPos());
                }
                if (album.privacy_comment != null) {
                    commentPrivacySpinner.setSelection(album.privacy_comment.getPredefinedPrivacyPos());
                }
            }
        }

        // The done item appears only after album and groupId are set, so pressing it sees the
        // right mode.
        setHasOptionsMenu(true);
    }
}
