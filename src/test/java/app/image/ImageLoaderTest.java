package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void missingUrlFailsAndLeavesThePlaceholder() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final Object[] failed = new Object[1];
        ImageLoader.getInstance(view.getContext()).displayImage(null, view, android.R.drawable.ic_menu_gallery, new ImageLoadCallback() {
            @Override
            public void onLoaded(Object data, Drawable drawable) {
                failed[0] = "loaded";
            }

            @Override
            public void onFailed(Object data, Exception e) {
                failed[0] = "failed";
            }
        }, ImageView.ScaleType.FIT_CENTER);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("failed", failed[0]);
        assertNotNull(view.getDrawable());
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }
}
