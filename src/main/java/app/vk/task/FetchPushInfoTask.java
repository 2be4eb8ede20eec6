/*
 * Gathers push and counter info in one execute getInfo request. It picks an online mode from
 * preferences, waits briefly for a Firebase messaging token, and adds client timing and the
 * installation id before sending. The token arrives through Firebase listeners, so they and call()
 * meet on tokenLock: the listeners set token and notify, and call() waits. When the reply says
 * push is disabled, the registration cache is cleared and a RegisterDeviceTask is handed to
 * CommandService.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.TimeUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiInfo;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class FetchPushInfoTask extends ChainedTask<VKApiInfo> {

    /**
     * Written by onTokenTaskDone and read by call(), both under tokenLock. It stays null if the
     * token task fails or the wait runs out.
     */
    private String token;
    private boolean pushEnabled;
    private boolean updateSettings;
    private final Object tokenLock = new Object();

    public FetchPushInfoTask(boolean updateSettings, boolean pushEnabled) {
        this.updateSettings = updateSettings;
        this.pushEnabled = pushEnabled;
    }

    /**
     * Runs whether the task succeeded or not. A failed or unreadable result leaves token null, but
     * the notify still wakes call() so it need not sit out the full timeout.
     */
    private void onTokenTaskDone(Task task) {
        synchronized (tokenLock) {
            if (task.isSuccessful()) {
                try {
                    token = (String) task.getResult();
                } catch (Exception e) {
                    //nothing to do
                }
            }
            tokenLock.notify();
        }
    }

    /**
     * Only wakes the waiting call(). The complete listener also fires for failed tasks, and a
     * second notify with no waiter has no effect.
     */
    private void onTokenFailed(Exception e) {
        synchronized (tokenLock) {
            tokenLock.notify();
        }
    }

    @Override
    public VKApiInfo call() throws ExceptionWithErrorCode {
        VKParameters parameters;
        // There are three cases. An explicit settings update stores the flag and sends the
        // resulting mode. A pending session flag is cleared and forces offline once. Otherwise
        // "online" is sent only when not invisible, and no mode at all when invisible.
        if (updateSettings) {
            GeneralPrefs.setInvisible(pushEnabled, true);
            parameters = VKParameters.from("mode", GeneralPrefs.isInvisible() ? "offline" : "online");
        } else if (GeneralPrefs.isSessionFlag()) {
            GeneralPrefs.setSessionFlag(false);
            parameters = VKParameters.from("mode", "offline");
        } else {
            parameters = new VKParameters();
            if (!GeneralPrefs.isInvisible()) {
                parameters = VKParameters.from("mode", "online");
            }
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenTaskDone(task))
                .addOnFailureListener(e -> onTokenFailed(e));
        // wait up to 3 seconds for the push token
        try {
            synchronized (tokenLock) {
                // The null check skips waiting when the token was delivered before this block.
                // wait(3000) caps the delay at three seconds.
                if (token == null) {
                    tokenLock.wait(3 * 1000);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is only printed, and the request goes ahead without a token.
            e.printStackTrace();
        }

        final String monotonic_request_id = TheApp.getInstallationId();

        // A null or empty token is left out instead of being sent blank.
        if (!TextUtils.isEmpty(token)) {
            parameters.put("token", token);
        }
        parameters.put("time_client", System.currentTimeMillis());
        parameters.put("time_startup", TimeUtils.sStartupTime);
        parameters.put("time_delta", TimeUtils.getDeltaTime());
        parameters.put("device_id", monotonic_request_id);

        VKRequest request = VKApi.execute().getInfo(parameters);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof VKApiInfo) {
            VKApiInfo info = (VKApiInfo) result;

            // Counters are saved before the push check, so they are stored even when
            // re-registration starts.
            GeneralPrefs.setCounters(info, true);

            if (info.push_settings != null && info.push_settings.disabled) {
                GeneralPrefs.setRegsCache(null, true);
                // token may still be null here if none arrived within the wait.
                CommandService.execute(new RegisterDeviceTask(token, monotonic_request_id), null);
            }

            return info;
        }
        return null;
    }
}
