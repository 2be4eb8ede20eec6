/*
 * Removes a saved link from bookmarks by its string id and echoes that id back on any non-null
 * reply, or null otherwise.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class RemoveFavoriteLinkTask extends ChainedTask<String> {

	private String linkId;

	public RemoveFavoriteLinkTask(String id) {
		linkId = id;
	}

	@Override
	public String call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("link_id", linkId);

		final Object response = MessageText.executeRequest(VKApi.fave().removeLink(params));
		if(response != null) {
			return linkId;
		}
		return null;
	}
}
