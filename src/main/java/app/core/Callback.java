package app.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Binary message buffer of the Vigo SDK: values are written in order, big-endian, as the server reads them.
 * A section starts with its type (short) and a length (short) that is filled in when the section ends;
 * strings are a length (short) and their UTF-8 bytes. Buffers come from a small pool: obtain, then release.
 */
public class Callback {

    private static final ArrayDeque<Callback> pool = new ArrayDeque<>();

    private byte[] data = new byte[64];
    private int size;
    private int[] open = new int[4];
    private int depth;

    public static Callback obtain() {
        synchronized (pool) {
            Callback buffer = pool.poll();
            return buffer != null ? buffer : new Callback();
        }
    }

    public void release() {
        clear();
        synchronized (pool) {
            if (pool.size() < 16)
                pool.push(this);
        }
    }

    public Callback clear() {
        size = 0;
        depth = 0;
        return this;
    }

    public Callback startSection(short type) {
        putShort(type);
        if (depth == open.length)
            open = Arrays.copyOf(open, depth * 2);
        open[depth++] = size;
        return putShort((short) 0);
    }

    public Callback endSection() {
        int at = open[--depth];
        int length = size - at - 2;
        data[at] = (byte) (length >>> 8);
        data[at + 1] = (byte) length;
        return this;
    }

    /** Ends every section still open: the buffer is then whole and can be appended or sent. */
    public Callback seal() {
        while (depth > 0)
            endSection();
        return this;
    }

    /** Drops what was written into the innermost open section, keeping the section itself. */
    public Callback discard() {
        size = depth > 0 ? open[depth - 1] + 2 : 0;
        return this;
    }

    public int position() {
        return size;
    }

    public Callback rewind(int position) {
        size = position;
        while (depth > 0 && open[depth - 1] >= size)
            depth--;
        return this;
    }

    public Callback append(Callback other) {
        ensure(other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
        return this;
    }

    public Callback putByte(byte value) {
        ensure(1);
        data[size++] = value;
        return this;
    }

    public Callback putBoolean(boolean value) {
        return putByte((byte) (value ? 1 : 0));
    }

    public Callback putShort(short value) {
        return putByte((byte) (value >>> 8)).putByte((byte) value);
    }

    public Callback putInt(int value) {
        return putShort((short) (value >>> 16)).putShort((short) value);
    }

    public Callback putLong(long value) {
        return putInt((int) (value >>> 32)).putInt((int) value);
    }

    public Callback putString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return putShort((short) bytes.length).putBytes(bytes, bytes.length);
    }

    public Callback putBytes(byte[] bytes, int length) {
        ensure(length);
        System.arraycopy(bytes, 0, data, size, length);
        size += length;
        return this;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    private void ensure(int more) {
        if (size + more > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + more));
    }
}
