/*
 * Loads an existing wall post into the shared editor and saves it through the post-editing
 * request. onEditableLoaded puts the post's text in the field with the cursor at its end and hands
 * each attachment to addVkAttachment; those it does not take are kept in extraItems as attachment
 * strings. buildMessage sends the edit with the post's id and owner and returns the request tag.
 */
package app.ui.fragments;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKAttachments;

import java.util.ArrayList;

import api.VkSession;

/** Edits a wall post with the post composer: its text and attachments. */
public class EditPostFragment extends EditableFragment<VKApiPost> {

    public static EditPostFragment newInstance(VKApiPost post) {
        EditPostFragment fragment = new EditPostFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.target_editable", post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onEditableLoaded() {
        editText.setText(editable.text);
        editText.setSelection(editText.getText().length());
        if (editable.attachments != null) {
            for (VKAttachments.VKApiAttachment attachment : editable.attachments) {
                if (!addVkAttachment(attachment)) {
                    extraItems.add(attachment.toAttachmentString().toString());
                }
            }
        }
    }

    @Override
    protected String buildMessage(String text, ArrayList<String> items) {
        // publishTimestamp is in milliseconds and is divided by 1000 to give seconds.
        return VkSession.editPost(editable.id, editable.owner_id, text, items, publishTimestamp / 1000, false, commandReceiver);
    }
}
