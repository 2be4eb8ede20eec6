/*
 * Registers a device token and device id with account.registerDevice, sending a fixed settings
 * object, and then stores the token through GeneralPrefs.setRegsCache.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class RegisterDeviceTask extends ChainedTask<Void> {

	private String deviceId;
	private String token;

	public RegisterDeviceTask(String token, String deviceId) {
		this.token = token;
		this.deviceId = deviceId;
	}

	/**
	 * Every type is set to "on" except msg, which gets the array of "on" and "no_text". If a put
	 * fails, the exception is printed and the partly filled object is still sent.
	 */
	private JSONObject buildNotificationSettings() {
		JSONObject obj = new JSONObject();
		try {
			JSONArray msgs = new JSONArray();
			msgs.put("on");
			msgs.put("no_text");
			obj.put("msg", msgs);
			obj.put("chat", "on");
			obj.put("friend", "on");
			obj.put("reply", "on");
			obj.put("group_invite", "on");
			obj.put("group_accepted", "on");
			obj.put("mention", "on");
			obj.put("friend_accepted", "on");
			obj.put("comment", "on");
			obj.put("like", "on");
			obj.put("repost", "on");
			obj.put("wall_post", "on");
			obj.put("wall_publish", "on");
			obj.put("event_soon", "on");
			obj.put("tag_photo", "on");
			obj.put("new_post", "on");
			obj.put("birthday", "on");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public Void call() throws ExceptionWithErrorCode {
		final VKParameters params =
			VKParameters.from("token", token, VKApiConst.DEVICE_ID, deviceId, "settings", buildNotificationSettings());

		MessageText.executeRequest(VKApi.account().registerDevice(params));

		// The cache is updated only after executeRequest returns; if it throws, the exception
		// leaves call() and nothing is recorded. The reply itself is ignored.
		GeneralPrefs.setRegsCache(token, true);

		return null;
	}
}
