/*
 * Edit screen for an existing chat message. The factory stores the message, peer id and chat flag
 * as arguments, and onActivityCreated reads the peer id and chat flag back. onEditableLoaded fills
 * the text field and attachments. buildMessage sends the edit with the message's forwarded ids
 * kept.
 */
package app.ui.fragments;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKAttachments;

import java.util.ArrayList;

import api.VkSession;
import app.util.AppLog;
public class EditMessageFragment extends EditableFragment<VKApiMessage> {

    private int peerId;
    private boolean isChat;

    public static EditMessageFragment newInstance30(VKApiMessage message, int peerId, boolean isChat) {
        EditMessageFragment fragment = new EditMessageFragment();
        Bundle args = new Bundle();

        AppLog.recordCrash("EditMessageFragment newInstance()");
        args.putParcelable("arg.target_editable", message);
        args.putInt("arg.peer_id", peerId);
        // The chat flag is stored as 1 or 0 and read back by comparing with 1.
        args.putInt("arg.is_chat", isChat ? 1 : 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At most 10 attachments can be added while editing.
        setMaxAttachments(10);
    }

    @Override
    protected boolean allowPollAttachment() {
        return false;
    }

    @Override
    protected void onEditableLoaded() {
        editText.setText(editable.text);
        editText.setSelection(editText.getText().length());
        // Attachments that addVkAttachment rejects are kept as attachment strings in extraItems
        // rather than dropped.
        for (VKAttachments.VKApiAttachment attachment : editable.attachments) {
            if (!addVkAttachment(attachment)) {
                extraItems.add(attachment.toAttachmentString().toString());
            }
        }
    }

    @Override
    protected String buildMessage(String text, ArrayList<String> items) {
        int[] fwd_messages = null;
        // Forwarded message ids are copied into an array, which stays null when there are none.
        if (editable.fwd_messages != null && editable.fwd_messages.size() > 0) {
            fwd_messages = new int[editable.fwd_messages.size()];
            for (int idx = 0; idx < editable.fwd_messages.size(); idx++) {
                fwd_messages[idx] = editable.fwd_messages.get(idx).getId();
            }
        }

        // Returns what editChatMessage returns; the result is delivered to commandReceiver.
        return VkSession.editChatMessage(editable.id, peerId, isChat, text, items, fwd_messages, commandReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            peerId = getArguments().getInt("arg.peer_id");
            isChat = getArguments().getInt("arg.is_chat") == 1;
        }
    }
}
