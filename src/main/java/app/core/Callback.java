package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Binary message buffer of the Vigo SDK: values are written in order, big-endian, as the server reads them.
 */
public class Callback {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public static Callback create() {
        return new Callback();
    }

    public Callback write(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
