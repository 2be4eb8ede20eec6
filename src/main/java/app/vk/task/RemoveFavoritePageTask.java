/*
 * Calls fave.removePage with a group_id and, on any non-null reply, returns that id; a null reply
 * gives null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class RemoveFavoritePageTask extends ChainedTask<Integer> {

	private int groupId;

	public RemoveFavoritePageTask(int id) {
		groupId = id;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("group_id", groupId);

		final Object response = MessageText.executeRequest(VKApi.fave().removePage(params));
		if(response != null) {
			return groupId;
		}
		return null;
	}
}
