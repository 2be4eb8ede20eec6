/*
 * Edits an existing comment. newInstance stores the comment under arg.target_editable and the item
 * it belongs to under arg.comment_target. onEditableLoaded copies the comment's text and
 * attachments into the composer. buildMessage reads the item back and picks the edit request by
 * its class.
 */
package app.ui.fragments;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiTopic;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;

import java.util.ArrayList;

import api.VkSession;

/** Edits a comment on a post, photo, video or board topic with the composer: its text and attachments. */
public class EditCommentFragment extends EditableFragment<VKApiComment> {

    /**
     * The target is read back only in buildMessage, where anything other than a photo, video or
     * topic is cast to VKApiPost, so another model type would fail there.
     */
    public static EditCommentFragment newInstance(VKApiComment comment, VKApiModel target) {
        EditCommentFragment fragment = new EditCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.target_editable", comment);
        args.putParcelable("arg.comment_target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowPollAttachment() {
        return false;
    }

    @Override
    protected boolean canManagePosts() {
        return false;
    }

    @Override
    protected void onEditableLoaded() {
        editText.setText(editable.text);
        // Puts the caret after the loaded text, so typing continues at the end.
        editText.setSelection(editText.getText().length());
        if (editable.attachments != null) {
            for (VKAttachments.VKApiAttachment attachment : editable.attachments) {
                // An attachment that addVkAttachment does not accept is kept as its attachment
                // string in extraItems rather than dropped.
                if (!addVkAttachment(attachment)) {
                    extraItems.add(attachment.toAttachmentString().toString());
                }
            }
        }
    }

    @Override
    protected String buildMessage(String text, ArrayList<String> items) {
        // A topic edit needs the topic's owner and id plus the comment id. The photo, video and
        // wall edits need only the owner and the comment id.
        VKApiModel target = getArguments().getParcelable("arg.comment_target");
        if (target instanceof VKApiPhoto) {
            return VkSession.editPhotoComment(editable.id, ((VKApiPhoto) target).owner_id, text, items, commandReceiver);
        }
        if (target instanceof VKApiVideo) {
            return VkSession.editVideoComment(editable.id, ((VKApiVideo) target).owner_id, text, items, commandReceiver);
        }
        if (target instanceof VKApiTopic) {
            return VkSession.editTopicPost(((VKApiTopic) target).owner_id, ((VKApiTopic) target).id, editable.id, text, items, commandReceiver);
        }
        return VkSession.editWallComment(editable.id, ((VKApiPost) target).owner_id, text, items, commandReceiver);
    }
}
