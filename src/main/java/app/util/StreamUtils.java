/*
 * Reads and copies byte streams. readString reads a whole stream as UTF-8 text; the copy methods
 * move bytes through a buffer and count them. None of them close the streams they are given.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class StreamUtils {

    /**
     * to read "small" streams
     */
    public static String readString(InputStream inputStream) {
        // The "\\A" delimiter matches only at the start of input, so the whole stream is one
        // token; an empty stream has no token and yields null.
        java.util.Scanner s = new java.util.Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : null;
    }

    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        long count = copyStreamLong(input, output);
        // Counts above Integer.MAX_VALUE are reported as -1 instead of wrapping negative; all the
        // bytes have still been copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int)count;
    }

    public static long copyStreamLong(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        return copyStreamWithBuffer(input, output, buffer);
    }

    public static long copyStreamWithBuffer(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // Loops until read returns -1; a zero-length read adds nothing and the loop continues.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * A null stream is a no-op, and any exception from close is discarded.
     */
    public static void closeQuietly(OutputStream output) {
        if (output == null) {
            return;
        }

        try {
            output.close();
        } catch (Exception x) {
            // do nothing
        }
    }

}
