/*
 * Fetches a page of message conversations together with their profiles and groups. For the first
 * page it also converts the result into cache entries that replace the cached conversation list.
 * buildConversationItems indexes each profile by its id and each group by its negated id, then
 * collects, for each conversation, every known author it refers to. Call setPaging before call()
 * to fetch anything other than the first 50 conversations.
 */
package app.vk.task;

import android.util.SparseArray;

import com.welvevik.vkfree.storage.manager.ConversationCache;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiMessageAction;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.conversation.VKApiConversation;
import com.vk.sdk.api.model.conversation.VKApiConversations;

import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class GetConversationsTask extends ChainedTask<VKApiConversations> {
    /**
     * By default the first page of 50 is requested; setPaging overrides both values.
     */
    private int offset = 0;
    private int count = 50;

    /**
     * Conversations that are null or have no last message are skipped, so the result can be
     * shorter than the item list.
     */
    public static ArrayList<ConversationCache.ConversationEntry> buildConversationItems(VKApiConversations dlg) {
        SparseArray<AuthorHolder> authors = new SparseArray<AuthorHolder>();

        if (dlg.getProfiles() != null) {
            for (VKApiUserFull user : dlg.getProfiles()) {
                authors.put(user.id, new AuthorHolder(user));
            }
        }
        if (dlg.getGroups() != null) {
            for (VKApiCommunityFull com : dlg.getGroups()) {
                // Groups share one key space with users through negated ids, so group 5 is stored
                // under key -5.
                authors.put(-com.id, new AuthorHolder(com));
            }
        }

        ArrayList<ConversationCache.ConversationEntry> conversations = new ArrayList<ConversationCache.ConversationEntry>();
        if (dlg.getItems() != null) {
            int n = dlg.getItems().size();
            for (int i = 0; i < n; i++) {
                VKApiConversation conversation = dlg.getItems().get(i);
                if (conversation != null && conversation.getLast_message() != null) {
                    VKApiMessage msg = conversation.getLast_message();
                    // Keyed by AuthorHolder.userId, so an author reached through several ids
                    // (peer, dialog, active member, sender) is stored only once.
                    HashMap<Integer, AuthorHolder> items = new HashMap<Integer, AuthorHolder>();
                    AuthorHolder author;
                    // Ids with no matching profile or group return null and are skipped.
                    author = authors.get(msg.peer_id);
                    if (author != null) {
                        items.put(author.userId, author);
                    }
                    author = authors.get(conversation.getDialogId());
                    if (author != null) {
                        items.put(author.userId, author);
                    }

                    // When the chat settings list active ids, each id with a known author is
                    // added.
                    if (conversation.getChat_settings() != null
                            && conversation.getChat_settings().getActive_ids() != null) {
                        for (int id : conversation.getChat_settings().getActive_ids()) {
                            author = authors.get(id);
                            if (author != null) {
                                items.put(author.userId, author);
                            }
                        }
                    }

                    VKApiMessageAction action = msg.action;
                    // Messages that carry an action also add the sender and the member the action
                    // refers to. Any exception raised here is swallowed, and the entry is still
                    // added.
                    if (action != null) {
                        try {
                            author = authors.get(msg.from_id);
                            if (author != null) {
                                items.put(author.userId, author);
                            }
                            author = authors.get(action.member_id);
                            if (author != null) {
                                items.put(author.userId, author);
                            }
                        } catch (Exception e) {
                            // no need to report anything here
                        }
                    }

                    conversations.add(new ConversationCache.ConversationEntry(conversation, items));
                }
            }
        }

        return conversations;
    }

    @Override
    public VKApiConversations call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("offset", offset, "count", count,
                "extended", 1, "fields", VKApiUser.FIELDS_DEFAULT);

        Object response = MessageText.executeRequest(VKApi.messages().getConversations(parameters));
        VKApiConversations conversations = null;
        // A null or non-VKApiConversations response returns null without touching the cache.
        if (response != null && response instanceof VKApiConversations) {
            conversations = (VKApiConversations) response;
        }
        if (conversations == null) return null;

        // Only offset 0 replaces the cache; later pages go to the caller and are not cached.
        if (offset == 0) {
            ArrayList<ConversationCache.ConversationEntry> items = buildConversationItems(conversations);
            ConversationCache.replaceConversations(items);
        }
        // When the invisible preference is set, an extra setOffline request follows the fetch.
        if (GeneralPrefs.isInvisible()) {
            MessageText.executeRequest(VKApi.account().setOffline());
        }

        return conversations;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
