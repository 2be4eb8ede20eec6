/*
 * Downloads an image with a GET request and decodes the response body into a Bitmap. Bodies whose
 * declared length is over maxBytes are rejected before any decoding.
 */
package app.network.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.util.AppLog;
import java.io.InputStream;

public class BitmapRequest extends BaseHttpRequest<Bitmap> {

    private transient BitmapFactory.Options decodeOptions;
    private transient Rect clipRect;
    private int maxBytes = 300000;

    public BitmapRequest(String url) {
        setMethod(0);
        setUrl(url);
        setPriority(2);
        connectTimeout = 10000;
        readTimeout = 30000;
        verbose = false;
    }

    @Override
    protected Bitmap parseResponse(InputStream stream, int length) throws ExceptionWithErrorCode {
        // Example: a declared length of 500000 exceeds 300000 and throws code 2, while an unknown
        // length (-1) passes this check.
        if (maxBytes < length) {
            AppLog.error(64, "resource exceeds limits: ", length);
            throw new ExceptionWithErrorCode().setErrorCode(2);
        }
        long decodeStart = System.currentTimeMillis();
        try {
            // Uses the region and options overload only when either is set; otherwise it decodes
            // the whole stream with defaults. If the data cannot be decoded, BitmapFactory returns
            // null, and that null is returned as the result.
            if (clipRect != null || decodeOptions != null) {
                return BitmapFactory.decodeStream(stream, clipRect, decodeOptions);
            }
            return BitmapFactory.decodeStream(stream);
        } finally {
            if (verbose) {
                long now = System.currentTimeMillis();
                AppLog.debug(64, "[TIME] http BYTES(ms)= ", now - decodeStart);
            }
        }
    }


}
