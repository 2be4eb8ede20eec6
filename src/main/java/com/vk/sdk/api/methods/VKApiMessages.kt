/*
 * Builds the messages method group's requests. Each function hands prepareRequest, inherited from
 * VKApiBase, one VK method name and the caller's VKParameters. getById, getConversationMembers,
 * getConversations, getHistoryAttachments and pin also pass a VKApiModel class, two of them from
 * the conversation model package. The rest, covering chat edits, deletes, marks and activity, pass
 * no class. No state is shared between calls.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiAttachments
import com.vk.sdk.api.model.VKApiDialogsWithProfiles
import com.vk.sdk.api.model.VKApiMessage
import com.vk.sdk.api.model.conversation.VKApiConversationMembers
import com.vk.sdk.api.model.conversation.VKApiConversations

/**
 * Methods of the "messages" group of the VK API.
 */
class VKApiMessages : VKApiBase() {
    override val methodsGroup: String = "messages"

    fun addChatUser(params: VKParameters): VKRequest = prepareRequest("addChatUser", params)
    fun allowMessagesFromGroup(params: VKParameters): VKRequest = prepareRequest("allowMessagesFromGroup", params)
    fun createChat(params: VKParameters): VKRequest = prepareRequest("createChat", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun deleteChatPhoto(params: VKParameters): VKRequest = prepareRequest("deleteChatPhoto", params)
    fun deleteDialog(params: VKParameters): VKRequest = prepareRequest("deleteDialog", params)
    fun denyMessagesFromGroup(params: VKParameters): VKRequest = prepareRequest("denyMessagesFromGroup", params)
    fun edit(params: VKParameters): VKRequest = prepareRequest("edit", params)
    fun editChat(params: VKParameters): VKRequest = prepareRequest("editChat", params)
    /**
     * getById passes VKApiDialogsWithProfiles as its model class.
     */
    fun getById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKApiDialogsWithProfiles::class.java)
    fun getConversationMembers(params: VKParameters): VKRequest = prepareRequest("getConversationMembers", params, VKApiConversationMembers::class.java)
    fun getConversations(params: VKParameters): VKRequest = prepareRequest("getConversations", params, VKApiConversations::class.java)
    /**
     * getHistoryAttachments passes VKApiAttachments, whose getAsPhotoArray, getAsDocArray and
     * getAsLinkArray split the items by attachment kind.
     */
    fun getHistoryAttachments(params: VKParameters): VKRequest = prepareRequest("getHistoryAttachments", params, VKApiAttachments::class.java)
    fun markAsImportant(params: VKParameters): VKRequest = prepareRequest("markAsImportant", params)
    fun markAsRead(params: VKParameters): VKRequest = prepareRequest("markAsRead", params)
    /**
     * pin passes VKApiMessage, while unpin below passes no model class.
     */
    fun pin(params: VKParameters): VKRequest = prepareRequest("pin", params, VKApiMessage::class.java)
    fun removeChatUser(params: VKParameters): VKRequest = prepareRequest("removeChatUser", params)
    fun setActivity(params: VKParameters): VKRequest = prepareRequest("setActivity", params)
    fun unpin(params: VKParameters): VKRequest = prepareRequest("unpin", params)
}
