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
		setAsGroupId(asGroupId);
	}

	@Override
	protected VKRequest buildRequest(VKParameters params) {
		return VKApi.board().addComment(params);
	}

	@Override
	protected String textKey() {
		return "text";
	}

	@Override
	protected String parentIdKey() {
		return "topic_id";
	}

	@Override
	protected String groupIdKey() {
		return "group_id";
	}

	@Override
	protected Integer parseResponse(Object response) {
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				return Integer.parseInt(json.getString("response"));
			} catch(Exception e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}

		return null;
	}
}
