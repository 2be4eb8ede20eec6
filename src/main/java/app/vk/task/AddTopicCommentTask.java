/*
 * Posts a comment to a board topic through the shared BaseCommentTask flow, supplying only the
 * request, the parameter names it uses and the parsing of the new comment id.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import org.json.JSONObject;

import app.util.AppLog;
public class AddTopicCommentTask extends BaseCommentTask {

	public AddTopicCommentTask(int ownerId, int commentId, String text, List<String> stickers, int asGroupId) {
		super(ownerId, commentId, text, stickers);
		setFromGroupId(asGroupId);
	}

	@Override
	protected VKRequest createRequest(VKParameters params) {
		return VKApi.board().addComment(params);
	}

	@Override
	protected String messageParamName() {
		return "text";
	}

	@Override
	protected String offsetParamName() {
		return "topic_id";
	}

	@Override
	protected String ownerParamName() {
		return "group_id";
	}

	@Override
	protected Integer toResult(Object response) {
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				// The id arrives as the string value of "response" and is parsed, so "57" becomes
				// 57; a missing key or non-numeric text is logged with code 1024 and yields null.
				return Integer.parseInt(json.getString("response"));
			} catch(Exception e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}

		return null;
	}
}
