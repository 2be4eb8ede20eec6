/*
 * Unpins a message in a conversation through messages.unpin and returns the integer the server
 * sends under "response".
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class UnpinMessageTask extends ChainedTask<Integer> {

	private int peerId;
	private int messageId;

	public UnpinMessageTask(int peerId, int messageId) {
		this.peerId = peerId;
		this.messageId = messageId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters parameters = VKParameters.from("peer_id", peerId, "message_id", messageId);

		final Object response = MessageText.executeRequest(VKApi.messages().unpin(parameters));
		// The instanceof test rejects null too; a JSON reply lacking a numeric "response" is
		// logged with code 1024 and yields null.
		if(response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}
		return null;
	}
}
