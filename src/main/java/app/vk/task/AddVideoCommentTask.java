/*
 * Posts a video comment through the shared BaseCommentTask flow, overriding only the request, the
 * video_id parameter name and result parsing.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
public class AddVideoCommentTask extends BaseCommentTask {

	public AddVideoCommentTask(int ownerId, int videoId, String text, List<String> stickers, int asGroupId) {
		super(ownerId, videoId, text, stickers);
		setFromGroupId(asGroupId);
	}

	@Override
	protected VKRequest createRequest(VKParameters params) {
		return VKApi.video().createComment(params);
	}

	@Override
	protected String offsetParamName() {
		return "video_id";
	}

	@Override
	protected Integer toResult(Object response) {
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				// The new comment id is read as an int from "response"; if the key is missing or
				// not numeric, the error is logged with code 1024 and null is returned.
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}

		return null;
	}
}
