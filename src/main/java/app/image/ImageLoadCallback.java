package app.image;

import android.graphics.drawable.Drawable;

/** Told when an image that {@link ImageLoader} shows has loaded or failed; {@code data} is what was asked for. */
public interface ImageLoadCallback {

    void onLoaded(Object data, Drawable drawable);

    void onFailed(Object data, Exception e);
}
