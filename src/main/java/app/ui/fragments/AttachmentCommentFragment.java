/*
 * Reposts a VK attachment to the user's own wall or to a chosen community, together with a comment
 * the user types. There are two entry points. pickCommunityForRepost stores the item and opens a
 * community picker under request code 2001, and onActivityResult stores the chosen id and then
 * opens the comment dialog. startCommentRepost skips the picker and leaves communityId at 0. When
 * the comment dialog is confirmed, onConfirm starts a group or wall repost and keeps the returned
 * command string, so the success and error callbacks can recognise the group request by equality.
 * repostItem is kept across recreation through the saved state bundle, but communityId is not
 * saved.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKAttachments;

import api.IntentFactory;
import api.VkSession;
import app.dialog.TextInputDialog;
import app.vk.task.ApiTask;

/**
 * fragment with ability to repost some thing and append own comment
 */
public class AttachmentCommentFragment
        extends BaseFragment {

    /**
     * Lets onConfirm tell the comment dialog apart from dialogs that the base class handles.
     */
    private static final int DIALOG_REPOST_COMMENT = 1008;
    /**
     * Holds the command string of a wall repost that has been started; onConfirm refuses to start
     * another while this is non-null.
     */
    protected String pendingPostRequest;
    protected String pendingGroupRequest;

    /**
     * A value of 0 means the repost goes to the user's own wall; any other value is the target
     * community id.
     */
    protected int communityId;
    protected VKAttachments.VKApiAttachment repostItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored here so that a dialog confirmed after the fragment is recreated still has
            // an item to repost.
            repostItem = savedInstanceState.getParcelable("mLastRepostedItem");
        }
    }

    protected void pickCommunityForRepost(VKAttachments.VKApiAttachment item) {
        // Cleared before picking, so the target community comes only from the result of this pick.
        communityId = 0;
        repostItem = item;
        Intent i = IntentFactory.openCommunitiesSelection();
        startActivityForResult(i, 2001);
    }

    protected void startCommentRepost(VKAttachments.VKApiAttachment item) {
        communityId = 0;
        repostItem = item;
        showCommentDialog();
    }

    protected void showCommentDialog() {
        androidx.fragment.app.DialogFragment d = TextInputDialog.createWithOptions(DIALOG_REPOST_COMMENT, TheApp.getAppContext().getString(
                R.string.label_add_your_comment),
                null, TheApp.getAppContext().getString(R.string.label_hint_text), null, false, false);
        d.setCancelable(true);
        showDialog(d, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("mLastRepostedItem", repostItem);
    }

    @Override
    public void onCommandError(String command, ExceptionWithErrorCode error, ApiTask<?> task) {
        // If no group request is pending, pendingGroupRequest is null, equals returns false, and
        // the error goes to the base class.
        if (command.equals(pendingGroupRequest)) {
            pendingGroupRequest = null;
            Toast.makeText(getActivity(), R.string.label_access_denied, Toast.LENGTH_LONG).show();
        } else {
            super.onCommandError(command, error, task);
        }
    }

    @Override
    public void onCommandSuccess(String command, Object result) {
        if (command.equals(pendingGroupRequest)) {
            pendingGroupRequest = null;
            Toast.makeText(getActivity(), R.string.label_post_appear_in_group, Toast.LENGTH_LONG).show();
        } else {
            super.onCommandSuccess(command, result);
        }
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == DIALOG_REPOST_COMMENT) {
            final String comment = (String) data;
            // For example, a picker result of 42 sends a group repost with 42 and the typed
            // comment, while startCommentRepost leaves 0 and sends a wall repost.
            if (communityId != 0) {
                pendingGroupRequest = VkSession.repostToGroup(repostItem.toAttachmentString().toString(),
                        communityId, comment, commandReceiver);
            } else {
                if (pendingPostRequest != null) {
                    return;
                }
                pendingPostRequest = VkSession.repostToWall(repostItem.toAttachmentString().toString(),
                        comment, commandReceiver);
            }
        } else {
            super.onConfirm(dialogId, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // A missing extra yields 0, which turns the repost into a wall repost.
            communityId = data.getIntExtra("extra.RESULT_COMMUNITY_ID", 0);
            showCommentDialog();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
