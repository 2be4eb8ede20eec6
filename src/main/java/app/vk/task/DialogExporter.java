/*
 * Exports one dialog's messages to a UTF-16 text file in the app's external files directory and
 * returns a FileProvider URI for it, while counting messages with text and how many of them match
 * the patterns below. call() pages through the history 200 messages at a time with
 * MessagesWithProfilesTask. It writes each message as an author and date line followed by its
 * text, and broadcasts progress after each full page. Counters and the last message id are stored
 * per dialog through GeneralPrefs, so a later run without restart appends to the same file and
 * continues where the previous run stopped.
 */
package app.vk.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.FileProvider;

import api.VkSession;

import app.prefs.GeneralPrefs;
import app.util.MediaFiles;
import app.util.MessageText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiMessagesWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DialogExporter extends ChainedTask<Uri> {

    /**
     * Regular expressions tested with find() against the lowercased text of each message; a
     * message counts once however many of them match.
     */
    public static final String[] offensivePatterns = {"((\u0445|x)(\u0443|y)(\u0439|\u0435|\u0451|\u0438|\u044f|\u043b\u0438[^\u0430-\u044f]|\u044d))",
            "(\u043f(\u0438|\u0435|\u0451)(\u0437|\u0441)\u0434)",
            "([^\u0430-\u044f])(\u0431\u0438?\u043b\u044f(\u0434|\u0442|[^\u0430-\u044f]))",
            "(\u043f\u0438\u0434(\u043e|\u0430)\u0440|\u043f(\u0435|\u0438)\u0434\u0440\u0438)",
            "(\u043c\u0443\u0434(\u0430\u043a|\u0430\u0447|\u043e|\u0438))",
            "(([^\u0430-\u044f]|\u043f\u043e|\u043d\u0430|\u043e\u0442|\u043d\u0435|\u043d\u0438)(\u0445|x)(\u0435|e)(\u0440|p))",
            "(\u0437(\u0430|\u043e)\u043b\u0443\u043f(\u0430|\u0438))",
            "(([^\u0430-\u044f]\u0443?|\u043f\u043e\u0434?|\u043d\u0430|\u0437\u0430|\u043e\u0442|\u0432\u044b|\u044c|\u044a)(\u0435|\u0451|\u0438)\u0431(\u0430|\u044b\u0440|\u0443|\u043d\u0443\u0442|\u0438\u0441\u044c|\u0438\u0449\u0435))",
            "([^\u0430-\u044f])((\u043d\u0430|\u043f\u043e)\u0445)([^\u0430-\u044f])", "(pizd)",
            "(\u0441\u0443(\u043a\u0430|\u0447\u043a|\u043a\u0438|\u0447\u044c))",
            "(\u0434\u0440(\u043e\u0447|\u0430\u0447\u0438))", "((\\W|\u043e|\u0437\u0430)\u0442\u0440\u0430\u0445)",
            "(\u043a(\u0430|\u043e)\u0437\u0435?\u0451?\u043b)",
            "(\u043f(\u0435|\u0451)\u0440(\u043d|\u0434)(\u0438\\W|\u0438c|\u044b|\u0443))",
            "(\u0443\u0440\u043e\u0434)", "(\u043d\u0435\u0434\u043e\u043d\u043e\u0441)",
            "(\u043d\u0435\u0434\u043e\u0443\u043c\u043e\u043a)", "(\u043f\u0440\u0438\u0434\u0443\u0440)",
            "(\u0434\u0435\u0431\u0438\u043b)", "(urod)"};

    private int dialogId;
    private boolean restart;

    public DialogExporter(int dialogId, boolean restart) {
        this.dialogId = dialogId;
        this.restart = restart;
    }


    @Override
    public Uri call() throws ExceptionWithErrorCode {
        File fileLog = new File(TheApp.getAppContext().getExternalFilesDir(null), "dialog" + dialogId + ".txt");
        final List<Pattern> patterns = new ArrayList<>();
        for (String pattern: offensivePatterns) {
            patterns.add(Pattern.compile(pattern));
        }
        VKApiDialogStatsAttachmentResponse stats = GeneralPrefs.getDialogStats(dialogId);
        if (stats==null) {
            stats = new VKApiDialogStatsAttachmentResponse();
        }
        int startMessageId = stats.getStartMessageId();
        // A fresh export is forced when restart is requested, when no resume point was stored, or
        // when the file is empty; deleting the file makes the next open write a new byte order
        // mark.
        if ((restart || startMessageId==0 || fileLog.length()==0) && fileLog.exists()) {
            fileLog.delete();
            startMessageId = 0;
        }
        try {
            fileLog.createNewFile();
        } catch (IOException e) {
        }
        BufferedWriter out = null;
        try {
            // Opened in append mode; "UTF-16" on an empty file writes a byte order mark first,
            // while "UTF-16BE" on an existing file adds none, so a resumed file keeps a single
            // mark at its start and one big-endian encoding.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileLog, true), fileLog.length() > 0 ? "UTF-16BE" : "UTF-16"), 8192);
            // Counters start from the stored stats so totals keep accumulating across resumed
            // runs.
            int i = stats.getDownloadProgress();
            int offensive = stats.getOffensive();
            int offensiveFromMe = stats.getOffensiveOut();
            int withText = stats.getMessagesText();
            while (true) {
                long start = System.currentTimeMillis();
                MessagesWithProfilesTask task = new MessagesWithProfilesTask(dialogId, false);
                task.setPaging(startMessageId, 200);
                VKApiMessagesWithProfiles attachment;
                try {
                    attachment = task.call();
                } catch (ExceptionWithErrorCode exceptionWithErrorCode) {
                    // on this error wait briefly and retry once
                    if (exceptionWithErrorCode.getErrorCode() == 16 &&
                            exceptionWithErrorCode.getErrorSubcode() == 6) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }

                        attachment = task.call();
                    } else {
                        throw exceptionWithErrorCode;
                    }
                }
                if (attachment == null || attachment.messages == null) {
                    break;
                }
                // Communities are keyed by negated id so that an author id below zero finds its
                // group and one above zero finds its user.
                SparseArray<AuthorHolder> authors = new SparseArray<>();
                if ((attachment.profiles)!=null) {
                    final int size = attachment.profiles.getCount();
                    for (int j = 0; j < size; j++) {
                        VKApiUserFull user = attachment.profiles.get(j);
                        authors.put(user.id, new AuthorHolder(user));
                    }
                }
                if ((attachment.groups)!=null) {
                    final int size = attachment.groups.getCount();
                    for (int j = 0; j < size; j++) {
                        VKApiCommunityFull group = attachment.groups.get(j);
                        authors.put(-group.id, new AuthorHolder(group));
                    }
                }
                for(VKApiMessage msg: attachment.messages) {
                    // Outgoing messages are attributed to the current session user; the message
                    // date is in seconds and is multiplied by 1000 to give milliseconds.
                    out.write(MediaFiles.formatAuthorLine(authors.get(msg.out ? VkSession.getInstance().getCurrentUser().id : msg.getAuthorId()), msg.date*1000L));
                    out.write("\n");
                    if (!TextUtils.isEmpty(msg.text_unwrap)) {
                        withText++;
                        for (Pattern pattern: patterns) {
                            if (pattern.matcher(msg.text_unwrap.toLowerCase()).find()) {
                                offensive++;
                                if (msg.out) offensiveFromMe++;
                                break;
                            }
                        }
                        out.write(msg.text_unwrap);
                    }
                    else {
                        // Messages without text still get a body line built by MessageText.
                        out.write(MessageText.getMessageText(msg));
                    }
                    out.write("\n\n");
                }
                if (attachment.messages.size()>0) {
                    // The id of the last message in the page becomes the paging start of the next
                    // request and the stored resume point.
                    startMessageId = attachment.messages.get(attachment.messages.size() - 1).id;
                }
                // A full page of 200 means more history may follow; a shorter page is the last one
                // and ends the loop.
                if (attachment.messages.size() >= 200) {
                    Intent intent = new Intent("com.welvevik.vkfree.PROGRESS_UPDATE");
                    intent.putExtra("com.welvevik.vkfree.EXTRA_PROGRESS", i);
                    // The total is in pages: a count of 1050 gives 1050 / 200 = 5.
                    intent.putExtra("com.welvevik.vkfree.EXTRA_TOTAL", attachment.messages.count/ 200);
                    LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);
                    i++;
                    if (isCancelled()) {
                        break;
                    }
                    // Keeps each page at no less than 350 ms: if fetching and writing took 120 ms,
                    // the thread sleeps 230 ms.
                    long delay = 350 - (System.currentTimeMillis() - start);
                    if (delay>0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                else break;
            }
            // Reached after the last page or a cancellation, so a cancelled export is saved and
            // can be resumed; an IOException skips this save, but the URI is still returned.
            stats.setDownloadProgress(i);
            stats.setOffensive(offensive);
            stats.setOffensiveOut(offensiveFromMe);
            stats.setStartMessageId(startMessageId);
            stats.setMessagesText(withText);
            GeneralPrefs.saveDialogStats(dialogId, stats, true);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared by the app or getUriForFile throws.
        return FileProvider.getUriForFile(TheApp.getAppContext(), TheApp.getAppContext().getPackageName() + ".provider", fileLog);
    }

}
