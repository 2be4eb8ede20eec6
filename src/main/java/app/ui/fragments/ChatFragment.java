/*
 * Shows one chat whose peer id comes from the fragment arguments. History pages are requested
 * through VkSession and come back in onCommandSuccess, which routes each result by comparing its
 * tag with the tag saved when that call went out. Sending adds a local copy to the ChatAdapter at
 * once and keeps its id in pendingId, so the server reply or a long poll update can replace that
 * copy. While started, the fragment binds LongPollService and swaps Messengers with it, and only
 * updates for this peer reach the list. Long-press actions are kept in messageActions in the order
 * the dialog shows them.
 */
package app.ui.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.service.LongPollService;
import com.welvevik.vkfree.service.Update;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiMessagesWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.conversation.VKApiConversation;
import com.vk.sdk.util.VKUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.binding.ListRecyclerBinding;
import app.dialog.ListDialog2;
import app.dialog.MessageDialog;
import app.feed.ChatAdapter;

/** A chat: its history, older pages on request, sending text, and new messages from the long poll while open. */
public class ChatFragment extends BaseFragment {

    /**
     * Messages asked for in each history request, for the newest page and for every older page.
     */
    private static final int PAGE_SIZE = 20;
    private static final int DIALOG_MESSAGE_ACTIONS = 1030;
    private static final int DIALOG_DELETE_DIALOG = 1031;

    private ListRecyclerBinding binding;
    private ChatAdapter adapter;
    private int peerId;
    /**
     * True while the last history request was for the newest page (start id 0). onCommandSuccess
     * then replaces the list, keeps the conversation and scrolls to the end. Only one value is
     * kept, so the latest loadHistory call decides.
     */
    private boolean firstPage;
    /**
     * Each request tag field holds the tag VkSession returned for the last call of its kind;
     * onCommandSuccess matches incoming results against them.
     */
    private String historyRequestTag;
    private String sendRequestTag;
    /**
     * Id the adapter gave the last locally added outgoing message, used to swap that copy for the
     * server's version.
     */
    private int pendingId;
    /**
     * Set only from the newest history page; it decides whether chat-only actions such as pin are
     * offered, and which message is pinned.
     */
    private VKApiConversation conversation;
    /**
     * Forwarded messages and attachments handed in by the starting Intent; each goes out with the
     * next sent message and is then cleared.
     */
    private VKList<VKApiMessage> forwardMessages;
    private VKAttachments attachments;
    /**
     * The message long-pressed last and the string resources of its menu, in display order, so the
     * index the dialog returns maps back to an action.
     */
    private VKApiMessage actionMessage;
    private final ArrayList<Integer> messageActions = new ArrayList<>();
    private String deleteRequestTag;
    private String importantRequestTag;
    private String pinRequestTag;
    private String deleteDialogRequestTag;

    /** taps on what a message shows are answered as on a message's own page; the chat answers its messages and the older page */
    private final MessageFragment.ActionListener listener = new MessageFragment.ActionListener(this) {
        @Override
        public void onLoadMore(int lastId) {
            // The older page starts just below the oldest id shown: a lastId of 500 asks for
            // history from 499.
            loadHistory(lastId - 1);
        }

        /** a message with forwarded ones opens on its own page */
        @Override
        public void onMessageClick(VKApiMessage message, int sourceId) {
            AuthorHolder author = adapter.getAuthor(message.from_id);
            // Only messages that carry forwarded ones and have a known author open a page; other
            // clicks do nothing here.
            if (message.fwd_messages != null && message.fwd_messages.size() > 0 && author != null) {
                MessageFragment page = MessageFragment.Companion.newInstance(message, author);
                ArrayList<AuthorHolder> authors = new ArrayList<>();
                for (VKApiMessage forwarded : message.fwd_messages) {
                    // Authors are added as the adapter returns them, matched by each forwarded
                    // message's author id.
                    authors.add(adapter.getAuthor(forwarded.getAuthorId()));
                }
                // The authors go into the Bundle that newInstance created, so the page reads them
                // from its arguments under arg.authors.
                page.getArguments().putParcelableArrayList("arg.authors", authors);
                getFragmentManager().beginTransaction().replace(R.id.fragment, page, "MessageFragment")
                        .addToBackStack(null).commit();
            }
        }

        @Override
        public void onMessageLongClick(VKApiMessage message, int sourceId) {
            // Messages without a positive id get no menu.
            if (message.id <= 0) {
                return;
            }
            actionMessage = message;
            // The list is rebuilt on every long press, so onConfirm always indexes the menu that
            // was last shown.
            messageActions.clear();
            // Edit and delete are offered only for outgoing messages.
            if (message.out) {
                messageActions.add(R.string.menu_more_edit);
                messageActions.add(R.string.label_menu_delete);
            }
            if (conversation != null && conversation.isChat()) {
                VKApiMessage pinned = conversation.getChat_settings() != null ? conversation.getChat_settings().getPinned_message() : null;
                // In group chats one entry toggles: unpin when this message is the pinned one, pin
                // otherwise.
                messageActions.add(pinned != null && pinned.id == message.id ? R.string.menu_label_unpin : R.string.menu_more_pin);
            }
            // The important entry flips the message's current flag; forward is always last.
            messageActions.add(message.important ? R.string.label_message_unimportant : R.string.label_message_important);
            messageActions.add(R.string.label_message_forward);
            ArrayList<String> items = new ArrayList<>();
            for (int res : messageActions) {
                items.add(getString(res));
            }
            showDialog(ListDialog2.createWithoutImages(DIALOG_MESSAGE_ACTIONS, null, null, items, true), "message_actions");
        }
    };

    private Messenger service;
    /**
     * Updates from the service are handled on the main looper, so onUpdate can touch the adapter
     * and list directly; other what codes are ignored.
     */
    private final Messenger updates = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                onUpdate((Update) msg.obj);
            }
        }
    });
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Once bound, code 1 goes to the service carrying the updates Messenger as replyTo.
            service = new Messenger(binder);
            sendToService(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sendToService calls do nothing until the next bind.
            service = null;
        }
    };

    public static ChatFragment newInstance(int peerId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        // Read back in onActivityCreated as the chat to show.
        args.putInt("arg.peer_id", peerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the chat menu stays hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_dialog) {
            // Confirming leads to onConfirm with DIALOG_DELETE_DIALOG, which asks the server to
            // delete the whole conversation.
            showDialog(MessageDialog.newInstanceWithOptions(DIALOG_DELETE_DIALOG, 0, null, getString(R.string.label_delete_dialog_warning),
                    getString(R.string.label_menu_delete), true, null, 0), "delete_dialog");
            return true;
        } else if (item.getItemId() == R.id.chat_materials) {
            startActivity(IntentFactory.openChatMaterials(peerId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ListRecyclerBinding.inflate(inflater, container, false);
        // The text is read when the button is tapped, not when it is typed.
        binding.btnPost.setOnClickListener(v -> sendText());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        peerId = getArguments().getInt("arg.peer_id");
        // Forwarded messages and attachments come from the activity's Intent rather than the
        // arguments.
        forwardMessages = getActivity().getIntent().getParcelableExtra("extra.FORWARD_MESSAGES");
        attachments = getActivity().getIntent().getParcelableExtra("extra.ATTACHMENTS");

        // The two chat bubble colors of the current theme; 0 stands in where the theme defines
        // none.
        TypedArray colors = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.themeChatLeftBgColor, R.attr.themeChatRightBgColor});
        adapter = new ChatAdapter(getActivity(), listener, 0, colors.getColor(0, 0), colors.getColor(1, 0));
        colors.recycle();
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.list.setAdapter(adapter);

        // Start id 0 asks for the newest page and marks it as the first page.
        loadHistory(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding on start and unbinding on stop limits long poll delivery to the time the
        // fragment is visible; BIND_AUTO_CREATE creates the service if it is not running.
        getActivity().bindService(new Intent(getActivity(), LongPollService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Code 2 has to go out before unbinding, while service still holds the Messenger; clearing
        // service afterwards stops any further sends.
        sendToService(2);
        getActivity().unbindService(connection);
        service = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    private void sendToService(int what) {
        // Messages go out only while bound, each with updates as replyTo so the service knows
        // where to answer; a RemoteException, such as a dead service process, is dropped.
        if (service != null) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = updates;
            try {
                service.send(msg);
            } catch (RemoteException ignored) {
            }
        }
    }

    private void loadHistory(int startMessageId) {
        // Start id 0 means the newest page; any other id pages toward older messages.
        firstPage = startMessageId == 0;
        historyRequestTag = VkSession.fetchMessagesWithProfiles(peerId, 0, startMessageId, PAGE_SIZE, false, commandReceiver);
    }

    private void sendText() {
        String text = binding.text.getText().toString().trim();
        // A message needs trimmed text or attachments; forwarded messages alone do not count
        // toward this check.
        if (TextUtils.isEmpty(text) && attachments == null) {
            return;
        }
        VKApiMessage message = new VKApiMessage();
        message.text = text;
        message.text_unwrap = VKUtil.unwrapMentions(text);
        message.out = true;
        message.peer_id = peerId;
        // The date is kept in seconds: 12,345 ms becomes 12.
        message.date = System.currentTimeMillis() / 1000;
        message.fwd_messages = forwardMessages;
        // Lets the adapter show who wrote the forwarded messages in the local copy.
        adapter.setAuthors((ArrayList<AuthorHolder>) getActivity().getIntent().getSerializableExtra("extra.FORWARD_MESSAGES_AUTHORS"));
        message.attachments = attachments;
        // The local copy appears at once, and its id is kept for replacement when the reply or the
        // long poll update arrives.
        message.id = pendingId = adapter.addMessage(message, false);
        binding.text.setText("");
        int[] forwardIds = null;
        // The ids are collected and the list is cleared, so the next message does not forward the
        // same ones again.
        if (forwardMessages != null) {
            forwardIds = new int[forwardMessages.size()];
            for (int i = 0; i < forwardIds.length; i++) {
                forwardIds[i] = forwardMessages.get(i).id;
            }
            forwardMessages = null;
        }
        List<String> attached = null;
        // Attachments go out as their attachment strings and are cleared for the same reason.
        if (attachments != null) {
            attached = new ArrayList<>();
            for (VKAttachments.VKApiAttachment a : attachments) {
                attached.add(a.toAttachmentString().toString());
            }
            attachments = null;
        }
        // The reply comes back in onCommandSuccess under sendRequestTag.
        sendRequestTag = VkSession.sendChatMessage(peerId, false, text, attached, forwardIds, null, commandReceiver);
    }

    /** a new message of this chat from the long poll; our own sent one replaces its pending copy */
    private void onUpdate(Update update) {
        // Only updates of type 4 for this peer are used, and only after the adapter exists.
        if (update.type == 4 && update.peerId == peerId && adapter != null) {
            VKApiMessage message = update.toVKApiMessage();
            // Passes pendingId for own messages and 0 for others; when updateMessage returns
            // false, the message is appended instead.
            if (!adapter.updateMessage(message.out ? pendingId : 0, message)) {
                adapter.addMessage(message, true);
            }
            binding.list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (TextUtils.equals(tag, historyRequestTag)) {
            VKApiMessagesWithProfiles history = (VKApiMessagesWithProfiles) result;
            SparseArray<AuthorHolder> authors = new SparseArray<>();
            // Authors are keyed by user id for people and by negative id for communities (group 42
            // sits at -42), matching the sign of the ids in messages.
            for (VKApiUserFull user : history.profiles) {
                authors.put(user.id, new AuthorHolder(user));
            }
            for (VKApiCommunityFull group : history.groups) {
                authors.put(-group.id, new AuthorHolder(group));
            }
            // On the first page this replaces the list; on later pages it adds the older messages.
            adapter.setMessages(history.messages, authors, firstPage, history.conversation);
            if (firstPage) {
                conversation = history.conversation;
            }
            if (firstPage) {
                binding.list.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else if (TextUtils.equals(tag, sendRequestTag) && result != null) {
            // The server's version replaces the pending copy; a null result leaves it as it is.
            adapter.updateMessage(pendingId, (VKApiMessage) result);
        } else if (TextUtils.equals(tag, deleteRequestTag)) {
            // The result lists the ids that were deleted, and each one is removed.
            for (int id : (List<Integer>) result) {
                adapter.removeMessage(id);
            }
        } else if (TextUtils.equals(tag, importantRequestTag)) {
            // Sets the opposite of actionMessage's flag, so actionMessage must still be the
            // message the request was made for.
            adapter.setImportant((List<Integer>) result, !actionMessage.important);
        } else if (TextUtils.equals(tag, deleteDialogRequestTag)) {
            // The whole conversation is gone, so the screen closes.
            getActivity().finish();
        } else if (TextUtils.equals(tag, pinRequestTag)) {
            // Reloading the newest page refreshes the conversation, and with it the pinned
            // message.
            loadHistory(0);
        } else if (TextUtils.equals(tag, listener.getVideoRequestTag())) {
            handleVideoResult(result);
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code onMessageAction gives the message editor; a finished edit
        // reloads the newest page.
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK) {
            // a message was edited
            loadHistory(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == DIALOG_MESSAGE_ACTIONS && actionMessage != null) {
            // data is the index of the chosen item, mapped back through messageActions.
            onMessageAction(messageActions.get((Integer) data));
        } else if (dialogId == DIALOG_DELETE_DIALOG) {
            deleteDialogRequestTag = VkSession.deleteConversation(peerId, commandReceiver);
        } else {
            super.onConfirm(dialogId, data);
        }
    }

    private void onMessageAction(int action) {
        VKApiMessage m = actionMessage;
        if (action == R.string.menu_more_edit) {
            // The editor's result comes back to onActivityResult with request code 1001.
            startActivityForResult(IntentFactory.openMessageEditor(m, peerId, conversation != null && conversation.isChat()), 1001);
        } else if (action == R.string.label_menu_delete) {
            deleteRequestTag = VkSession.deleteMessage(m.id, true, commandReceiver);
        } else if (action == R.string.menu_more_pin) {
            pinRequestTag = VkSession.pinMessage(peerId, m.id, commandReceiver);
        } else if (action == R.string.menu_label_unpin) {
            pinRequestTag = VkSession.unpinMessage(peerId, m.id, commandReceiver);
        } else if (action == R.string.label_message_forward) {
            // Forward opens message selection with this one message, plus its author when the
            // adapter knows it.
            VKList<VKApiMessage> messages = new VKList<>();
            messages.add(m);
            ArrayList<AuthorHolder> authors = new ArrayList<>();
            if (adapter.getAuthor(m.from_id) != null) {
                authors.add(adapter.getAuthor(m.from_id));
            }
            startActivity(IntentFactory.openMessagesSelectionWithMessages(messages, authors));
        } else {
            // The only entries left are important and unimportant, and both land here to flip the
            // current flag.
            importantRequestTag = VkSession.markMessagesImportant(Collections.singletonList(m.id), !m.important, commandReceiver);
        }
    }
}
