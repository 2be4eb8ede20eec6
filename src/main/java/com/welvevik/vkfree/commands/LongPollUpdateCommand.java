/*
 * Runs one long poll check against the server and key from getLongPollServer and turns the answer
 * into LongPollData. call builds the a_check URL with ts set to lastEventId and reads the body as
 * UTF-8. parse then collects the failed flag, the next ts and one Update per event through
 * toUpdate and putAll. An IOException becomes error code 1, a non-200 status becomes code 2 with
 * the status as subcode, and malformed JSON becomes code 20.
 */
package com.welvevik.vkfree.commands;

import com.welvevik.vkfree.service.Update;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.vk.task.ChainedTask;

/**
 * Waits on the long poll server for new events of the messages.
 */
public class LongPollUpdateCommand extends ChainedTask<LongPollData> {
    static final int VERSION = 3;
    private static final int WAIT_SECONDS = 25;

    private final String server;
    private final String key;
    private final long lastEventId;

    public LongPollUpdateCommand(String server, String key, long pts, long lastEventId) {
        this.server = server;
        this.key = key;
        this.lastEventId = lastEventId;
    }

    @Override
    public LongPollData call() throws ExceptionWithErrorCode {
        try {
            URL url = new URL("https://" + server + "?act=a_check&key=" + URLEncoder.encode(key, "UTF-8")
                    + "&ts=" + lastEventId + "&wait=" + WAIT_SECONDS + "&mode=2&version=" + VERSION);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            // The 35-second read timeout outlasts the 25-second wait, so a server that holds the
            // request for the full wait still answers before the socket gives up.
            connection.setReadTimeout((WAIT_SECONDS + 10) * 1000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ExceptionWithErrorCode().setErrorCode(2).setErrorSubcode(connection.getResponseCode());
                }
                return parse(new JSONObject(read(connection.getInputStream())));
            } finally {
                // Runs on every path out of the inner try, including the status error and parse
                // failures.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ExceptionWithErrorCode(e).setErrorCode(1);
        } catch (JSONException e) {
            throw new ExceptionWithErrorCode(e).setErrorCode(20);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static LongPollData parse(JSONObject json) throws JSONException {
        LongPollData data = new LongPollData();
        // failed only records whether the key exists; its value is not read.
        data.failed = json.has("failed");
        data.lastEventId = json.optLong("ts");
        JSONArray updates = json.optJSONArray("updates");
        for (int i = 0; updates != null && i < updates.length(); i++) {
            // getJSONArray throws when an event is not an array, and call reports that as code 20.
            data.updates.add(toUpdate(updates.getJSONArray(i)));
        }
        return data;
    }

    /**
     * Event layout: 1-3 [type, message_id, flags, peer_id], 4-5 [type, message_id, flags, peer_id, timestamp,
     * text, extra fields, attachments, random_id], 8-9 [type, -user_id, platform, timestamp], others [type, id, ...].
     */
    private static Update toUpdate(JSONArray event) {
        Update update = new Update();
        update.type = event.optInt(0);
        switch (update.type) {
            case 8:
            case 9:
                // These events carry the negated user id, so negating it again gives the id back:
                // [8, -123, 7, 1500] yields fromId and peerId 123, platform 7 and timestamp 1500.
                update.fromId = -event.optInt(1);
                update.peerId = update.fromId;
                // Only the low eight bits of the platform value are kept.
                update.platform = event.optInt(2) & 0xFF;
                update.timestamp = event.optLong(3);
                break;
            default:
                update.messageId = event.optInt(1);
                // Types 2 and 3 put position 2 into mask; every other type handled here puts it
                // into flags.
                if (update.type == 2 || update.type == 3) {
                    update.mask = event.optLong(2);
                } else {
                    update.flags = event.optLong(2);
                }
                update.peerId = event.optInt(3);
                update.fromId = update.peerId;
                update.timestamp = event.optLong(4);
                update.text = event.optString(5, null);
                putAll(update, event.optJSONObject(6));
                // Both objects go into the same attachments map, so a key at position 7 replaces
                // the same key from position 6. subject then reads the title key from the merged
                // map.
                putAll(update, event.optJSONObject(7));
                update.subject = update.attachments.get("title");
                update.randomId = event.optInt(8);
                break;
        }
        return update;
    }

    private static void putAll(Update update, JSONObject fields) {
        if (fields == null) {
            return;
        }
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            update.attachments.put(name, fields.optString(name));
        }
    }
}
