/*
 * Composes a new discussion-board topic from a title, a message and up to 10 attachments, and
 * posts it for targetOwnerId through addBoardTopic. Sending needs a non-empty title plus either
 * message text or an attachment. A non-cancelable progress dialog stays up until the send result
 * arrives. On success, the new topic id is returned to the activity in the "id" extra with
 * RESULT_OK, and the activity finishes. Errors of either kind close the progress dialog. Leaving
 * with any entered content first shows a confirmation dialog.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunityFull;

import api.VkSession;
import app.dialog.MessageDialog;
import app.vk.task.ApiTask;

public class NewTopicFragment extends BaseAttachmentFragment {

    protected EditText titleEdit;

    private int targetOwnerId;
    private VKApiCommunityFull community;
    private String sendRequestTag;
    /**
     * String resource for the text of the discard confirmation dialog.
     */
    private int cancelWarningRes = R.string.label_cancel_warning;
    private int maxAttachments = 10;

    public static NewTopicFragment newInstance(int ownerId, VKApiCommunityFull community) {
        NewTopicFragment fragment = new NewTopicFragment();
        Bundle args = new Bundle();
        // With owner 0 no arguments are stored, so targetOwnerId stays 0 and community stays null.
        if (ownerId != 0) {
            args.putInt("arg.target_owner_id", ownerId);
            args.putParcelable("arg.community", community);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onStickerIdSelected(String stickerId) {

    }

    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode exception, ApiTask<?> task) {
        super.onCommandRecoverableError(tag, exception, task);
        dismissProgressDialog();
    }

    @Override
    public boolean hideKeyboardIfShown() {
        // If the base class consumed the back action, it is not treated as a request to leave.
        if (super.hideKeyboardIfShown()) {
            return true;
        }

        String message = editText.getText().toString();
        String title = titleEdit.getText().toString();

        // Any title, message or attachment counts as a draft worth confirming. Returning true
        // keeps the screen open while the dialog is shown.
        if (!TextUtils.isEmpty(title) || attachments.size() > 0 || !TextUtils.isEmpty(message)) {
            DialogFragment f = MessageDialog.newInstanceFull(
                    3,
                    0, TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(cancelWarningRes),
                    TheApp.getAppContext().getString(R.string.label_yes),
                    true,
                    null,
                    0,
                    TheApp.getAppContext().getString(R.string.label_no));
            f.setCancelable(true);
            showDialog(f, "cancel_dialog");
            return true;
        }

        // Nothing entered, so the caller may close the screen.
        return false;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode exception, ApiTask<?> task) {
        super.onCommandError(tag, exception, task);
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String tag, Object obj) {
        // Results for any other tag are ignored here, and the base handler is not called for them.
        if (TextUtils.equals(sendRequestTag, tag)) {
            Activity parent = getActivity();
            if (parent != null) {
                Intent intent = new Intent();
                // The success result is expected to be the new topic id as an Integer.
                intent.putExtra("id", (Integer) obj);
                parent.setResult(
                        Activity.RESULT_OK,
                        intent);
                parent.finish();
                dismissProgressDialog();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments may hold no keys when newInstance got owner 0, hence the defaults.
        if (getArguments() != null) {
            targetOwnerId = getArguments().getInt("arg.target_owner_id", 0);
            community = getArguments().getParcelable("arg.community");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here without the base view. setupKeyboard runs after rootView is
        // assigned.
        rootView = inflater.inflate(R.layout.fragment_new_topic, container, false);

        setupKeyboard();

        titleEdit = (EditText) rootView.findViewById(R.id.edit_title);

        return rootView;
    }

    public void onAttachClick() {
        // For example, with 10 attachments already added a toast is shown and the attach menu is
        // not opened.
        if (attachments.size() == maxAttachments) {
            Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.error_max_attachments), Toast.LENGTH_SHORT).show();
            return;
        }

        showAttachMenu(R.id.id_attach);
    }

    @Override
    public void onSendRequested() {
        String message = editText.getText().toString();
        String title = titleEdit.getText().toString();

        // A title alone is not enough, and a message or attachment without a title is silently not
        // sent.
        if (!TextUtils.isEmpty(title) && (!TextUtils.isEmpty(message) || attachments.size() > 0)) {
            sendTopic();
        }
    }

    private void sendTopic() {
        String message = editText.getText().toString();
        String title = titleEdit.getText().toString();

        hideKeyboard(editText);

        // The second argument differs when attachments are present. The dialog is not cancelable,
        // so it stays until a success or error callback dismisses it.
        DialogFragment f = MessageDialog.newInstance(
                1001, attachments.size() > 0 ? 2 : 1,
                null, TheApp.getAppContext().getString(R.string.label_sending));
        f.setCancelable(false);
        showDialog(f, "progress_dialog");
        sendRequestTag = VkSession.addBoardTopic(
                targetOwnerId, title, message,
                getAttachmentIds(),
                mode,
                community != null && community.can_upload_doc,
                commandReceiver);
    }

}
