/*
 * Fetches the server time, hands it to GeneralPrefs and TheApp, and returns it in milliseconds, or
 * 0 on a non-JSON reply.
 */
package app.vk.task;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

import org.json.JSONObject;

public class GetServerTimeTask extends ChainedTask<Long> {

	@Override
	public Long call() throws ExceptionWithErrorCode {
		final Object response = MessageText.executeRequest(VKApi.utils().getServerTime());
		if(response != null && response instanceof JSONObject) {
			// Seconds become milliseconds, so 5 gives 5000; a missing value yields 0, which is
			// still saved and applied.
			long time = ((JSONObject)response).optLong("response", 0) * 1000;

			TheApp.setTimeOffset(time, GeneralPrefs.saveServerTime(time, true));
			return time;
		}

		return 0L;
	}
}
