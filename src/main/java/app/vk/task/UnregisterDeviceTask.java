/*
 * Calls account.unregisterDevice with the given token, then passes null to
 * GeneralPrefs.setRegsCache; the reply is ignored and the method returns null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class UnregisterDeviceTask extends ChainedTask<Void> {

	private String deviceToken;

	public UnregisterDeviceTask(String token) {
		this.deviceToken = token;
	}

	@Override
	public Void call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("token", deviceToken);

		MessageText.executeRequest(VKApi.account().unregisterDevice(params));

		// Runs only once executeRequest has returned without throwing.
		GeneralPrefs.setRegsCache(null, true);

		return null;
	}
}
