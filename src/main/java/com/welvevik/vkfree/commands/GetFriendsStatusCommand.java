/*
 * Fetches the friends' online state through an execute call and turns each returned item into a
 * FriendStatus keyed by its id. It then stores the map through FriendsManager.updateFriendsStatus
 * and returns it. Both holder classes implement Serializable.
 */
package com.welvevik.vkfree.commands;

import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.MessageText;
import app.vk.task.ChainedTask;

/**
 * Online state and last seen time of the user's friends; stores them with the friends and answers them by user id.
 */
public class GetFriendsStatusCommand extends ChainedTask<GetFriendsStatusCommand.ParcelableFriendsMap> {

    public static class FriendStatus implements Serializable {
        public int online;
        public int onlineMobile;
        public long lastSeen;
        public int platform;
    }

    public static class ParcelableFriendsMap implements Serializable {
        public HashMap<Integer, FriendStatus> statuses = new HashMap<>();
    }

    @Override
    public ParcelableFriendsMap call() throws ExceptionWithErrorCode {
        Object response = MessageText.executeRequest(VKApi.execute().getFriendsStatus(new VKParameters()));
        // Any other response ends the call with null before anything is stored.
        if (!(response instanceof JSONObject)) {
            return null;
        }

        ParcelableFriendsMap result = new ParcelableFriendsMap();
        JSONArray items = ((JSONObject) response).optJSONArray("response");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Non-object entries are skipped. An item without an id is stored under 0, and a
            // repeated id keeps the later item.
            if (item == null) {
                continue;
            }

            FriendStatus status = new FriendStatus();
            status.online = item.optInt("online");
            status.onlineMobile = item.optInt("online_mobile");
            JSONObject lastSeen = item.optJSONObject("last_seen");
            // Without last_seen, lastSeen and platform stay 0.
            if (lastSeen != null) {
                status.lastSeen = lastSeen.optLong("time");
                status.platform = lastSeen.optInt("platform");
            }
            result.statuses.put(item.optInt("id"), status);
        }

        // Runs even when no items came back, storing an empty map.
        FriendsManager.updateFriendsStatus(result);
        return result;
    }
}
