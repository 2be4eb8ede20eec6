/*
 * Deletes a comment on a photo through the photos API and returns the integer found under
 * "response", or null when the reply is not a JSON object or lacks a numeric value.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class DeletePhotoCommentTask extends ChainedTask<Integer> {

	private int ownerId;
	private int commentId;
	
	public DeletePhotoCommentTask(int ownerId, int commentId) {
		this.ownerId = ownerId;
		this.commentId = commentId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("owner_id", ownerId, "comment_id", commentId);

		final Object response = MessageText.executeRequest(VKApi.photos().deleteComment(params));
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				// A JSONException here is logged with code 1024 rather than thrown, so callers see
				// only null.
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}
		return null;
	}
}
