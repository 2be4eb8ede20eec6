/*
 * Requests the messages long poll server address and key through messages.getLongPollServer,
 * asking for pts only when needPts is set. The answer's ts becomes lastEventId, which a
 * LongPollUpdateCommand sends back as ts.
 */
package com.welvevik.vkfree.commands;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;
import app.vk.task.ChainedTask;

/**
 * Asks VK for the long poll server of the messages.
 */
public class GetLongPollServerCommand extends ChainedTask<GetLongPollServerCommand.LongPollServerData> {

    public static class LongPollServerData {
        public String server;
        public String key;
        public long pts;
        public long lastEventId;
    }

    private final boolean needPts;

    public GetLongPollServerCommand(boolean needPts) {
        this.needPts = needPts;
    }

    @Override
    public LongPollServerData call() throws ExceptionWithErrorCode {
        // lp_version reuses LongPollUpdateCommand.VERSION, so this request and the later check ask
        // for the same version, 3.
        VKParameters params = VKParameters.from("need_pts", needPts ? 1 : 0, "lp_version", LongPollUpdateCommand.VERSION);
        Object response = MessageText.executeRequest(new VKRequest("messages.getLongPollServer", params));
        JSONObject json = response instanceof JSONObject ? ((JSONObject) response).optJSONObject("response") : null;
        // Null when the request returns something other than a JSONObject, or when that object has
        // no response object.
        if (json == null) {
            return null;
        }

        LongPollServerData data = new LongPollServerData();
        data.server = json.optString("server");
        data.key = json.optString("key");
        data.pts = json.optLong("pts");
        data.lastEventId = json.optLong("ts");
        return data;
    }
}
