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
        pack.setType((short) 8);
        AppLog.debug("sessionId", sessionId);
        AppLog.debug("timestamp", String.valueOf(timestamp));
        AppLog.debug("timezone", String.valueOf(timezone));
        AppLog.debug("callee", callee);
        AppLog.debug("natType", String.valueOf(natType));
        pack.writeString(sessionId).writeLong(timestamp).writeShort(timezone).writeString(callee);
        pack.finish().flush();
        return pack;
    }

    Callback toQueuePacket() {
        Callback pack = Callback.obtain();

        pack.setType((short) 9);

        while (eventQueue.size() > 0) {
            ++sentCount;
            SignalMessage msg = eventQueue.poll();

            pack.writeByte(msg.type.getCode()).writeInt(msg.senderId).writeInt(msg.receiverId).writeByte(msg.version).writeInt(msg.payloadSize).writeShort(msg.checksum);
        }

        pack.finish().flush();
        return pack;
    }

    int getPendingCount() {
        return sentCount + eventQueue.size();
    }
}
