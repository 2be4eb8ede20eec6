/*
 * Fetches a URL with GET, sending the cookie stored in GeneralPrefs, and returns the whole
 * response body as bytes. No Accept-Encoding header is set.
 */
package app.network.request;

import app.prefs.GeneralPrefs;
import app.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CookieRequest extends BaseHttpRequest<byte[]> {

    public CookieRequest(String url, String compression) {

        setMethod(0);

        final HashMap<String, String> headers = new HashMap<>();
        // The cookie is read from preferences when the request is constructed, not when it is
        // sent.
        headers.put("Cookie", GeneralPrefs.getVideoCookie());
        setHeaders(headers);

        setUrl(url);
        setPriority(2);
        connectTimeout = 10000;
        readTimeout = 30000;
    }

    @Override
    protected byte[] parseResponse(InputStream stream, int length) throws IOException {
        return readAllBytes(stream);
    }

    /**
     * Reads until end of stream in 2 KB chunks and ignores the declared length, so bodies of
     * unknown length (-1) are read in full.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
        try {
            final byte[] buffer = new byte[2 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

}
