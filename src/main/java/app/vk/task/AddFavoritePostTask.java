/*
 * Bookmarks a wall post through the fave API; success is reported by returning the post id,
 * without reading the response body.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class AddFavoritePostTask extends ChainedTask<Integer> {

	private int postId;
	private int ownerId;

	public AddFavoritePostTask(int ownerId, int postId) {
		this.postId = postId;
		this.ownerId = ownerId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("owner_id", ownerId, "id", postId);

		final Object response = MessageText.executeRequest(VKApi.fave().addPost(params));
		// Any non-null response counts as success, so the caller gets postId, for example 42, and
		// null tells it the request produced nothing.
		if(response != null) {
			return postId;
		}
		return null;
	}
}
