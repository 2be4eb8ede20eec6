/*
 * Lists the account's conversations in pages through the BaseListFragment flow. makeRequestTag
 * fetches from offset 0, loadItems turns each response into entries and records the total count,
 * and onFirstPageLoaded and onItemsLoaded pass the entries to the DialogsAdapter.
 * makeSecondRequestTag asks for the next page at the size of dialogs, or returns null once the
 * total is reached. A click opens the chat, using the matching entry's author name and avatar
 * where there is one.
 */
package app.ui.fragments;

import android.content.res.TypedArray;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.storage.manager.ConversationCache;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.conversation.VKApiConversation;
import com.vk.sdk.api.model.conversation.VKApiConversations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.feed.DialogsAdapter;
import app.feed.ImageLoadingAdapter;
import app.vk.task.GetConversationsTask;

/** The account's conversations, newest first; a click opens the chat. */
public class DialogsFragment extends BaseListFragment<VKApiConversations> implements DialogsAdapter.DialogsListener {

    private static final int PAGE_SIZE = 20;

    /**
     * Entries as the first page sets them; their count is the offset of the next page request.
     */
    private ArrayList<ConversationCache.ConversationEntry> dialogs = new ArrayList<>();

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // Accent and chat bubble colors come from the current theme, 0 where none is set, and the
        // TypedArray is recycled after reading.
        TypedArray colors = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent, R.attr.themeChatLeftBgColor});
        DialogsAdapter dialogsAdapter = new DialogsAdapter(getActivity(), this, colors.getColor(0, 0), colors.getColor(1, 0), false);
        colors.recycle();
        return dialogsAdapter;
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        dialogs = (ArrayList<ConversationCache.ConversationEntry>) items;
        ((DialogsAdapter) adapter).setDialogs(dialogs);
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((DialogsAdapter) adapter).addDialogs((ArrayList<ConversationCache.ConversationEntry>) items);
    }

    @Override
    protected ArrayList<?> loadItems(VKApiConversations response) {
        // A missing response gives no items and leaves totalItemCount unchanged.
        if (response == null) {
            return null;
        }
        totalItemCount = response.getCount();
        return GetConversationsTask.buildConversationItems(response);
    }

    @Override
    protected List<?> loadItemsInBackground() {
        // Returns null, so nothing is loaded in the background.
        return null;
    }

    @Override
    public String makeRequestTag(boolean force) {
        return VkSession.fetchConversations(0, PAGE_SIZE, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // With 20 entries and a total of 20, no request goes out; with a total of 45, the next
        // call asks from offset 20.
        if (dialogs.size() >= totalItemCount) {
            return null;
        }
        return VkSession.fetchConversations(dialogs.size(), PAGE_SIZE, commandReceiver);
    }

    @Override
    public void onSearch(String query) {
    }

    @Override
    public void onDialogClick(VKApiConversation conversation) {
        // The conversation's own title and photo are the default. An entry holding this same
        // conversation object, and an author under its dialog id, supplies the name and avatar
        // instead.
        String name = conversation.getTitle();
        String avatar = conversation.getPhoto();
        for (ConversationCache.ConversationEntry entry : dialogs) {
            AuthorHolder author = entry.authors.get(conversation.getDialogId());
            if (entry.conversation == conversation && author != null) {
                name = author.getDisplayName();
                avatar = author.getAvatarUrl();
            }
        }
        startActivity(IntentFactory.openDialog(conversation.getDialogId(), name, avatar, conversation.isChat(),
                null, null, null, null, null, null));
    }

    @Override
    public void onDialogUpdated(VKApiConversation conversation, HashMap<Integer, AuthorHolder> authors) {
    }
}
