/*
 * Copies the picture behind a content Uri into a file in the app's files directory on a background
 * thread. Then, on the main thread, it stores the file's Uri as the chat background in
 * GeneralPrefs. A null chat key writes the shared file chat_bg and the global setting; a key
 * writes chat_bg_<key> and that chat's setting.
 */
package app.ui.fragments;

import android.net.Uri;
import android.os.AsyncTask;

import com.welvevik.vkfree.TheApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.prefs.GeneralPrefs;
import app.util.AppLog;

/**
 * Copies a picked picture into the app's files and makes it the chat background: of all chats, or of the chat
 * with the given key.
 */
public class FileCopyTask extends AsyncTask<Uri, Void, String> {

    private final String chatKey;

    public FileCopyTask(String chatKey) {
        this.chatKey = chatKey;
    }

    @Override
    protected String doInBackground(Uri... uris) {
        File file = new File(TheApp.getAppContext().getFilesDir(), chatKey == null ? "chat_bg" : "chat_bg_" + chatKey);
        try (InputStream in = TheApp.getAppContext().getContentResolver().openInputStream(uris[0]);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(32, e);
            // Any failure, including a null stream from the resolver, returns null, and
            // onPostExecute then leaves the settings untouched.
            return null;
        }
        return Uri.fromFile(file).toString();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            return;
        }
        if (chatKey == null) {
            GeneralPrefs.setChatBgPath(path, true);
        } else {
            GeneralPrefs.setChatBgForKey(chatKey, path, true);
        }
    }
}
