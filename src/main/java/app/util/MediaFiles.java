package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the uploads and exports work on: cache copies, compressed photos, export lines.
 */
public class MediaFiles {
    private static final int MAX_SIDE = 1280;

    public static String getCachePath(Context context, String name) {
        if (name == null) {
            return null;
        }
        return new File(context.getCacheDir(), name).getPath();
    }

    public static boolean copyUriToFile(Uri uri, File file) {
        try (InputStream in = TheApp.getAppContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            StreamUtils.copyStream(in, out);
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(128, e);
            return false;
        }
    }

    /**
     * Scales a photo down to MAX_SIDE and saves it as JPEG in the cache; the file itself when it can't.
     */
    public static File compressImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (side <= 0) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File out = new File(TheApp.getAppContext().getCacheDir(), "upload_" + file.getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out;
        } catch (Exception e) {
            AppLog.errorWithThrowable(128, e);
            return file;
        } finally {
            bitmap.recycle();
        }
    }

    /** "Name (dd.MM.yyyy HH:mm):" for a dialog export. */
    public static String formatAuthorLine(AuthorHolder author, long time) {
        String name = author != null ? author.getDisplayName() : "";
        return name + " (" + DateFormat.format("dd.MM.yyyy HH:mm", time) + "):";
    }
}
