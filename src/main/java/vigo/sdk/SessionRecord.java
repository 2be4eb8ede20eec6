/*
 * Session state serialized into Callback packets. One packet is a section-8 header with the
 * session fields. Another is a section-9 list that drains the queued signal messages. sentCount
 * keeps counting drained messages across calls, so getPendingCount reflects everything that has
 * passed through the queue.
 */
package vigo.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import app.core.Callback;
import app.util.AppLog;
import network.NatType;

class SessionRecord {
    private String sessionId;
    private long timestamp;
    private short timezone;
    private String callee;
    NatType natType;
    private int sentCount;
    LinkedBlockingQueue<SignalMessage> eventQueue;

    Callback toSessionPacket() {
        Callback pack = Callback.obtain();
        pack.startSection((short) 8);
        AppLog.debug("sessionId", sessionId);
        AppLog.debug("timestamp", String.valueOf(timestamp));
        AppLog.debug("timezone", String.valueOf(timezone));
        AppLog.debug("callee", callee);
        AppLog.debug("natType", String.valueOf(natType));
        // Written in the order sessionId, timestamp, timezone, callee; natType is only logged and
        // is not part of the packet.
        pack.putString(sessionId).putLong(timestamp).putShort(timezone).putString(callee);
        pack.endSection().seal();
        return pack;
    }

    Callback toQueuePacket() {
        Callback pack = Callback.obtain();

        pack.startSection((short) 9);

        // Empties the queue into one packet and adds one to sentCount per message.
        while (eventQueue.size() > 0) {
            ++sentCount;
            SignalMessage msg = eventQueue.poll();

            // Each record's field order is type code byte, sender int, receiver int, version byte,
            // payload size int, checksum short.
            pack.putByte(msg.type.getCode()).putInt(msg.senderId).putInt(msg.receiverId).putByte(msg.version).putInt(msg.payloadSize).putShort(msg.checksum);
        }

        pack.endSection().seal();
        return pack;
    }

    int getPendingCount() {
        // Already-packed messages plus those still queued: 3 drained earlier and 2 waiting gives
        // 5.
        return sentCount + eventQueue.size();
    }
}
