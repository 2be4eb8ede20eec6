/*
 * Models one conversation and the message shown for it. parse reads peer, chat settings, read
 * marks, unread count and importance from the inner conversation object, and last_message from the
 * outer one. The read-only properties derive from those fields: id and dialogId come from the
 * peer, title and photo from chat settings, and date from the last message.
 */
package com.vk.sdk.api.model.conversation

import com.vk.sdk.api.model.Identifiable
import com.vk.sdk.api.model.VKApiMessage
import com.vk.sdk.api.model.VKApiModel

import org.json.JSONObject

/**
 * A conversation: an item of messages.getConversations ({conversation, last_message}) or the conversation object itself.
 */
class VKApiConversation : VKApiModel(), Identifiable {
    var peer: VKApiConversationPeer? = null
    var last_message: VKApiMessage? = null
    var chat_settings: VKApiConversationChatSettings? = null
    var in_read: Int = 0
    var out_read: Int = 0
    var unread_count: Int = 0
    var important: Boolean = false

    /** The peer id: a user, -community, or 2000000000 + chat id. */
    val dialogId: Int
        get() = peer?.peer_id ?: 0

    override val id: Int
        get() = dialogId

    var starred: Boolean
        get() = important
        set(value) {
            important = value
        }

    /**
     * False when peer is null, since null never equals "chat".
     */
    val isChat: Boolean
        get() = peer?.type == "chat"

    val title: String?
        get() = chat_settings?.title

    val photo: String?
        get() = chat_settings?.photo?.photo_100

    /**
     * 0 when there is no last message, just as dialogId and id are 0 without a peer.
     */
    val date: Long
        get() = last_message?.date ?: 0

    override fun parse(from: JSONObject): VKApiConversation {
        fields = from
        // Falls back to from itself when there is no conversation wrapper, so a getConversations
        // item and a bare conversation object parse the same way.
        val conversation = from.optJSONObject("conversation") ?: from
        peer = conversation.optJSONObject("peer")?.let { VKApiConversationPeer.parse(it) }
        chat_settings = VKApiConversationChatSettings.parse(conversation.optJSONObject("chat_settings"))
        in_read = conversation.optInt("in_read")
        out_read = conversation.optInt("out_read")
        unread_count = conversation.optInt("unread_count")
        important = conversation.optBoolean("important")
        last_message = from.optJSONObject("last_message")?.let { VKApiMessage().parse(it) }
        return this
    }
}
