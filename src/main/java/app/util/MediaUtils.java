package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateUtils;

import com.welvevik.vkfree.TheApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

public class MediaUtils {

    /** Largest side of a photo after {@link #compressImage}. */
    private static final int MAX_IMAGE_SIDE = 1920;

    public static boolean isPackageInstalled(String packageName) {
        try {
            TheApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardUtils.copyToClipboard(text, null);
    }

    /** "5 minutes ago", "yesterday", ...: {@code time} against {@code now}, no finer than {@code minResolution} ms. */
    public static CharSequence getRelativeTimeString(long time, long now, long minResolution) {
        return DateUtils.getRelativeTimeSpanString(time, now, minResolution);
    }

    public static CharSequence formatRelativeTime(long time, long now, long minResolution) {
        return getRelativeTimeString(time, now, minResolution);
    }

    /** The part of {@code text} before the first {@code delimiter}, or all of it when there is none. */
    public static String substringBefore(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    /** Midnight of the current day, local time. */
    public static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }

    /** Writes the bitmap to {@code file}; returns its path, or null when it could not be written. */
    public static String saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            AppLog.errorWithThrowable(1024, e);
            return null;
        }
    }

    /** A copy of the photo no larger than {@link #MAX_IMAGE_SIDE} on its longer side, as JPEG; the file itself if it is small or unreadable. */
    public static File compressImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (side <= MAX_IMAGE_SIDE) {
            return file;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (side / (opts.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bitmap == null) {
            return file;
        }
        float scale = (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File out = new File(TheApp.getAppContext().getCacheDir(), "upload_" + file.getName() + ".jpg");
        return saveBitmap(bitmap, out, Bitmap.CompressFormat.JPEG, 90) != null ? out : file;
    }

    public static boolean copyUriToFile(Uri uri, File file) {
        try (InputStream in = TheApp.getAppContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            AppLog.errorWithThrowable(1024, e);
            return false;
        }
    }
}
