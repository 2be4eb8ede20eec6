/*
 * Turns a document's title and extension into a file name and queues the document's URL with the
 * system DownloadManager, which saves it under that name in Downloads. openDocument only forwards
 * to open.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.vk.sdk.api.model.VKApiDocument;

/** Saves a document to the device's Downloads through the system download manager, which shows it when done. */
public class DocumentOpener {

    public static void open(Context context, VKApiDocument document) {
        // The extension is added only when the title doesn't already end in it: title report with
        // ext pdf gives report.pdf, and report.pdf stays as it is. If either is null, the title is
        // used unchanged.
        String name = document.title != null && document.ext != null && !document.title.endsWith("." + document.ext)
                ? document.title + "." + document.ext : document.title;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(document.url))
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safeFileName(name));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private static String safeFileName(String name) {
        if (name == null) {
            return null;
        }
        // Slashes become underscores so the name can't reach outside the Downloads folder.
        String safe = name.replace('/', '_').replace('\\', '_');
        // A bare . or .. becomes _ or __.
        return safe.equals(".") || safe.equals("..") ? safe.replace('.', '_') : safe;
    }

    public static void openDocument(Context context, VKApiDocument document) {
        open(context, document);
    }
}
