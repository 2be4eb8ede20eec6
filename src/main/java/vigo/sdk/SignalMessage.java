/*
 * Plain holder for a signalling message header; MessageType gives each message kind a fixed byte
 * code from 1 to 8.
 */
package vigo.sdk;

class SignalMessage {
    int senderId;
    int receiverId;
    MessageType type;
    short checksum;
    int payloadSize;
    byte version;

    enum MessageType {
        START_AUDIO_CALL(1), START_VIDEO_CALL(2), START_VIDEO_UPLOAD(3), STOP_VIDEO_UPLOAD(4),
        START_VIDEO_DOWNLOAD(5), STOP_VIDEO_DOWNLOAD(6), HEARTBEAT(7), STOP(8);

        private final byte code;

        /**
         * Lets the constants be written as int literals; the value is narrowed to a byte.
         */
        MessageType(int code) {
            this((byte) code);
        }

        MessageType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }
    }
}
