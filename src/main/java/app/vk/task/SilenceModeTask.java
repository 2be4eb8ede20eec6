/*
 * Changes notification silence for a device and can also rename a group chat. With a device id it
 * calls account.setSilenceMode for the given time, limited to a peer and a sound setting when
 * those were given, and then updates the cached push settings for that peer. Separately, a title
 * combined with a chat peer id sends messages.editChat.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.conversation.VKApiConversationPushSettings;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class SilenceModeTask extends ChainedTask<Void> {

    private String deviceId;
    private long time;
    private int peerId;
    /**
     * Null means no sound setting was given; only the four-argument constructor sets it, and
     * peerId stays 0 otherwise.
     */
    private Boolean sound = null;
    private String title;

    public SilenceModeTask(String deviceId, long time) {
        this.deviceId = deviceId;
        this.time = time;
    }

    public SilenceModeTask(String deviceId, long time, int peerId, boolean sound) {
        this(deviceId, time);
        this.sound = sound;
        this.peerId = peerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {

        if (deviceId != null) {
            VKParameters params = VKParameters.from(
                    VKApiConst.DEVICE_ID, deviceId,
                    "time", time);

            // A peerId of 0 leaves peer_id out of the request.
            if (peerId != 0) {
                params.put("peer_id", peerId);
            }
            if (sound != null) {
                params.put("sound", sound ? 1 : 0);
            }

            MessageText.executeRequest(VKApi.account().setSilenceMode(params));

            // The cache is touched only when a sound value was given, and only an existing
            // conversation entry is changed; a peer with no entry does not get one.
            if (sound != null) {
                VKApiInfo info = GeneralPrefs.getCounters();
                if (info != null && info.push_settings != null && info.push_settings.conversations != null) {
                    // check if this conversation already has settings
                    VKApiConversationPushSettings old = null;
                    for (VKApiConversationPushSettings peer : info.push_settings.conversations) {
                        if (peer.peer_id == peerId) {
                            old = peer;
                            break;
                        }
                    }
                    if (old != null) {
                        old.sound = sound ? 1 : 0;
                        info.push_settings.conversations.add(old);
                    }

                    // The counters are written back even when no conversation entry matched.
                    GeneralPrefs.setCounters(info, true);
                }
            }
        }

        // Only chat peers qualify here. For example, peer 2000000003 edits chat 3, while a peer at
        // or below 2000000000 is skipped even when a title is set.
        if (title != null && peerId > 2000000000) {
            VKParameters params = VKParameters.from(
                    "chat_id", peerId - 2000000000,
                    "title", title);

            MessageText.executeRequest(VKApi.messages().editChat(params));
        }

        return null;
    }
}
