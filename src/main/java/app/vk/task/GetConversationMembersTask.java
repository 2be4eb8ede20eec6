/*
 * Fetches the members of a conversation by peer id, asking for the extra user fields that
 * MessageText.getOnlineFields supplies, and returns the typed members object.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.conversation.VKApiConversationMembers;

import app.util.MessageText;

public class GetConversationMembersTask extends ChainedTask<VKApiConversationMembers> {

	private int peerId;

	public GetConversationMembersTask(int peerId) {
		this.peerId = peerId;
	}

	@Override
	public VKApiConversationMembers call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("peer_id", peerId, "fields", MessageText.getOnlineFields());

		final Object response = MessageText.executeRequest(VKApi.messages().getConversationMembers(params));
		// The instanceof test also rejects null, so a reply of any other type yields null rather
		// than a cast failure.
		if(response instanceof VKApiConversationMembers) {
			return (VKApiConversationMembers) response;
		}
		return null;
	}
}
