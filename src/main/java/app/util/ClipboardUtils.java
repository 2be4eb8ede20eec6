/*
 * Places plain text on the system clipboard under a label, through the application context;
 * copyText and copy just call copyToClipboard.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.welvevik.vkfree.TheApp;

/** Puts text (a link, an attachment id) on the clipboard under a label. */
public class ClipboardUtils {

    public static void copyToClipboard(String text, String label) {
        Context context = TheApp.getAppContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // newPlainText takes the label first and the text second, and the new clip replaces
        // whatever the clipboard held.
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void copyText(String text, String label) {
        copyToClipboard(text, label);
    }

    public static void copy(String text, String label) {
        copyToClipboard(text, label);
    }
}
