/*
 * Screen measures and small view helpers, mostly read from the system Resources rather than from a
 * context. dp values are converted with the display density and rounded to whole pixels. The tier
 * and inset methods each return one of two results: the density times a scale, or the status bar
 * height. The other helpers set system bar flags, style a separator view and draw a drawable
 * resource into a bitmap.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.content.res.AppCompatResources;

import com.vk.sdk.VKUIHelper;

public class DimensionUtils {

    /**
     * System resources carry the display's metrics without any app or activity configuration.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        // Example: 24 dp at density 2.75 is 66 px; 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * metrics().density);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static float dpToPxFloat(float dp) {
        return dp * metrics().density;
    }

    public static float dp(float dp) {
        return dpToPxFloat(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The density tier times {@code scale}: 0 below mdpi, 1 for mdpi and hdpi, 2 for xhdpi, 3 for xxhdpi... Picks photo sizes. */
    public static int getDensityLevel(int scale) {
        // The cast truncates: density 1.5 gives 1 with scale 1 and 3 with scale 2.
        return (int) (metrics().density * scale);
    }

    public static int getDensityScale(int scale) {
        return getDensityLevel(scale);
    }

    public static int getDisplayScale(int scale) {
        return getDensityLevel(scale);
    }

    public static int getDisplayTier(int scale) {
        return getDensityLevel(scale);
    }

    public static int getScreenTier(int scale) {
        return getDensityLevel(scale);
    }

    public static int getSizeLevel(int scale) {
        return getDensityLevel(scale);
    }

    public static int getScreenLayoutSize(int scale) {
        return getDensityLevel(scale);
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimension is not found, the usual 24 dp is used instead.
        return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(24);
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight();
    }

    /** The height the translucent status bar takes over a screen's content. */
    public static int getTopInset(Context context) {
        return getStatusBarHeight();
    }

    public static int getTopPadding(Context context) {
        return getStatusBarHeight();
    }

    public static int getTopOffset(Context context) {
        return getStatusBarHeight();
    }

    public static int getBasePadding(Context context) {
        return getStatusBarHeight();
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // The theme's action bar size is converted with the context's metrics; 56 dp is the
        // fallback when the theme lacks the attribute.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(56);
    }

    /** Full screen for a player: hides the status and navigation bars until the user swipes them back. */
    public static void setImmersive(Window window, boolean immersive) {
        View decor = window.getDecorView();
        // Sticky immersive mode hides both bars, and the layout flags lay the content out as if
        // the bars were absent, so it does not jump when they reappear. Turning the mode off keeps
        // only LAYOUT_STABLE.
        decor.setSystemUiVisibility(immersive
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** A menu separator: a thin line with room around it that does not take clicks. */
    public static void styleSeparator(View view) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        lp.topMargin = lp.bottomMargin = dpToPx(8);
        view.setLayoutParams(lp);
        // 0x1f000000 is black at about 12% opacity (0x1f of 0xff).
        view.setBackgroundColor(0x1f000000);
        view.setClickable(false);
        view.setFocusable(false);
    }

    public static Bitmap getBitmap(int resId) {
        Drawable d = AppCompatResources.getDrawable(VKUIHelper.getApplicationContext(), resId);
        // Drawables without an intrinsic size, such as plain colours, report -1. The bitmap is
        // made at least 1 by 1 px because createBitmap rejects zero or negative sizes.
        int w = Math.max(d.getIntrinsicWidth(), 1);
        int h = Math.max(d.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }
}
