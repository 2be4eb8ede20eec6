/*
 * Caches VK messages and their authors through the app's content provider. Each message is stored
 * as its raw JSON in record_data, with date, dialog id and message id copied into columns for
 * selecting and sorting, and cursorToMessage rebuilds a VKApiMessage from that JSON. The authors
 * of a dialog are kept as one Gson-encoded map from id to AuthorHolder in the MessagesProfiles
 * table. saveDialog writes that map and getAuthorsByDialog reads it back. Dialogs are keyed by the
 * peer id as a string, which getDialogId produces.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKMessagesArray;
import com.vk.sdk.api.model.VKUsersArray;

import api.VkSession;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesManager {

    /**
     * Deletes both the message rows and the author rows of this account, so neither table keeps
     * data for it.
     */
    public static void clearAccount(int account) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        resolver.delete(StorageContract.Messages.CONTENT_URI,
                "account_name = ? ",
                new String[]{String.valueOf(account)});
        resolver.delete(StorageContract.MessagesProfiles.CONTENT_URI,
                "account_name = ? ",
                new String[]{String.valueOf(account)});
    }

    /**
     * message.fields must be non-null. Its JSON text is the copy that cursorToMessage and
     * markAsRead later parse.
     */
    private static ContentValues toMessageValues(VKApiMessage message) {
        ContentValues values = new ContentValues();

        values.put("record_data", message.fields.toString());
        values.put("message_date", message.date);
        values.put("dialog_id", message.peer_id);
        values.put("message_id", message.id);

        return values;
    }

    /**
     * Users are keyed by their id and communities by the negated id, so a community with id 5 is
     * stored under -5 and cannot overwrite user 5. A null users or groups array is skipped, and if
     * both are null the stored map is empty.
     */
    private static ContentValues toAuthorsValues(VKUsersArray users, VKApiCommunityArray groups, int peerId) {
        ContentValues values = new ContentValues();
        HashMap<Integer, AuthorHolder> vkApiModels = new HashMap<>();
        if (users != null) {
            for (VKApiUserFull user : users) {
                vkApiModels.put(Integer.valueOf(user.id), new AuthorHolder(user));
            }
        }
        if (groups != null) {
            // communities are stored under negative ids
            for (VKApiCommunityFull group : groups) {
                vkApiModels.put(Integer.valueOf(-group.id), new AuthorHolder(group));
            }
        }
        values.put("record_data", FileSizeFormatter.getGson().toJson(vkApiModels));
        values.put("dialog_id", String.valueOf(peerId));

        return values;
    }

    /**
     * Deletes by message id alone, in any dialog or account.
     */
    public static void deleteMessage(int id) {
        TheApp.getAppContext().getContentResolver().delete(
                StorageContract.Messages.CONTENT_URI,
                "message_id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Returns peer_id as a decimal string. isChat does not change the result, so chats and private
     * dialogs share one key space.
     */
    public static String getDialogId(int peer_id, boolean isChat) {
        return String.valueOf(peer_id);
    }

    /**
     * Returns null when no row matches, when record_data is missing or not valid JSON, or when the
     * query throws, because the exception is swallowed. The cursor is closed on every path.
     */
    public static VKApiMessage getMessage(int id) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        Cursor c = null;
        try {
            String sSelection = "message_id = ?";
            String[] sSelectionArgs = new String[]{String.valueOf(id)};
            c = resolver.query(StorageContract.Messages.CONTENT_URI, null, sSelection, sSelectionArgs, null);
            return (c != null && c.moveToFirst()) ? cursorToMessage(c) : null;
        } catch (Exception e) {
        } finally {
            CursorUtils.close(c);
        }

        return null;
    }

    public static String getRecordData(Cursor cursor) {
        return CursorUtils.getString(cursor, "record_data");
    }

    public static String getAuthorsRecordData(Cursor cursor) {
        return CursorUtils.getString(cursor, "record_data");
    }

    public static Cursor queryDialogMessages(int peer_id, boolean isChat) {
        String dialogId = getDialogId(peer_id, isChat);
        return queryMessagesByDialog(dialogId);
    }

    /**
     * Returns all cached messages of the dialog with the highest message id first. The caller
     * closes the cursor.
     */
    public static Cursor queryMessagesByDialog(String dialogId) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        String sSelection = "dialog_id = ?";
        String[] sSelectionArgs = new String[]{dialogId};
        return resolver.query(StorageContract.Messages.CONTENT_URI, null, sSelection, sSelectionArgs, "message_id DESC");
    }

    public static HashMap<Integer, AuthorHolder> getDialogAuthors(int peer_id, boolean isChat) {
        String dialogId = getDialogId(peer_id, isChat);
        return getAuthorsByDialog(dialogId);
    }

    /**
     * Reads only the first matching row. With no row it returns null, while unreadable JSON yields
     * an empty map through cursorToAuthors. Query errors are not caught here, unlike in
     * getMessage. Each saveDialog inserts another row for the dialog and no sort order is given,
     * so the provider decides which row comes first.
     */
    public static HashMap<Integer, AuthorHolder> getAuthorsByDialog(String dialogId) {
        Cursor c = null;
        try {
            c = TheApp.getAppContext().getContentResolver().query(StorageContract.MessagesProfiles.CONTENT_URI, null, "dialog_id = ?", new String[]{dialogId}, null);
            return (c != null && c.moveToFirst()) ? cursorToAuthors(c) : null;
        } finally {
            CursorUtils.close(c);
        }
    }

    /**
     * Any query error is swallowed and reported as false.
     */
    public static boolean hasMessage(int id) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        Cursor c = null;
        try {
            String sSelection = "message_id = ?";
            String[] sSelectionArgs = new String[]{String.valueOf(id)};
            c = resolver.query(StorageContract.Messages.CONTENT_URI, null, sSelection, sSelectionArgs, null);
            return (c != null && c.getCount() > 0) ? true : false;
        } catch (Exception e) {
        } finally {
            CursorUtils.close(c);
        }

        return false;
    }

    /**
     * Expects the cursor to be on a row. A parse error prints the stack trace and returns null
     * rather than throwing.
     */
    public static VKApiMessage cursorToMessage(Cursor cursor) {
        VKApiMessage message = null;

        String recordData = getRecordData(cursor);
        if (recordData == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(recordData);
            message = new VKApiMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return message;
    }

    public static HashMap<Integer, AuthorHolder> cursorToAuthors(Cursor cursor) {
        HashMap<Integer, AuthorHolder> authors = null;
        String recordData = getAuthorsRecordData(cursor);
        try {
            // Gson decodes the JSON object back into a map keyed by Integer, matching the keys
            // written in toAuthorsValues, negative community ids included.
            authors = (HashMap) FileSizeFormatter.getGson().fromJson(recordData, new TypeToken<HashMap<Integer, AuthorHolder>>() {
            }.getType());
        } catch (Exception e) {
            // A decoding failure is reported to Crashlytics and replaced by an empty map, so
            // callers never see the exception.
            FirebaseCrashlytics.getInstance().recordException(e);
            return new HashMap<>();
        }
        return authors;
    }

    /**
     * Nothing is saved when the message has no JSON fields or when VkSession has no active user
     * id. Insert errors are reported to Crashlytics and are not rethrown.
     */
    public static void saveMessage(VKApiMessage vkMessage) {
        if (vkMessage.fields != null && !TextUtils.isEmpty(VkSession.getInstance().getActiveUserId())) {
            ContentResolver resolver = TheApp.getAppContext().getContentResolver();
            try {
                resolver.insert(StorageContract.Messages.CONTENT_URI, toMessageValues(vkMessage));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Stores a page of messages for one dialog together with its authors. A null or empty array
     * saves nothing, including the authors.
     */
    public static void saveDialog(VKMessagesArray dialogMessages, VKUsersArray users, VKApiCommunityArray groups, boolean shouldClear) {
        if (dialogMessages != null && dialogMessages.size() != 0) {
            ContentResolver resolver = TheApp.getAppContext().getContentResolver();
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // The dialog key comes from the first message, so every message in the array is
                // taken to belong to that peer.
                int peerId = dialogMessages.get(0).peer_id;
                ContentProviderOperation.Builder builderRemove = ContentProviderOperation.newDelete(StorageContract.Messages.CONTENT_URI);
                builderRemove.withSelection("dialog_id = ?", new String[]{String.valueOf(peerId)});
                // shouldClear removes only this dialog's messages, and its older author rows are
                // kept.
                if (shouldClear) {
                    ops.add(builderRemove.build());
                }
                Iterator<VKApiMessage> iterator = dialogMessages.iterator();
                while (iterator.hasNext()) {
                    VKApiMessage message = iterator.next();
                    ContentValues values = toMessageValues(message);
                    ContentProviderOperation.Builder builderInsert = ContentProviderOperation.newInsert(StorageContract.Messages.CONTENT_URI);
                    builderInsert.withValues(values);
                    ops.add(builderInsert.build());
                    // flush large batches early
                    if (ops.size() > 1000) {
                        // Take shouldClear with 2500 messages: the delete plus 1000 inserts reach
                        // 1001 ops and are applied, the next 1001 inserts are applied next, and
                        // the last 499 go with the author row in the final call. Each applyBatch
                        // call is separate, so batches already applied stay if a later one fails.
                        // The authority string must be the one the provider is registered under.
                        resolver.applyBatch("com.welvevik.vkfree", ops);
                        ops.clear();
                    }
                }
                // The author row is always appended last and goes out in the final batch.
                ContentValues values2 = toAuthorsValues(users, groups, peerId);
                ContentProviderOperation.Builder builderInsert2 = ContentProviderOperation.newInsert(StorageContract.MessagesProfiles.CONTENT_URI);
                builderInsert2.withValues(values2);
                ops.add(builderInsert2.build());
                resolver.applyBatch("com.welvevik.vkfree", ops);
            } catch (Exception e) {
                AppLog.errorWithThrowable(256, e);
                // Errors are logged and rethrown wrapped with code 4, as in
                // FriendsManager.saveFriends.
                throw sneakyThrow(new ExceptionWithErrorCode(e).setErrorCode(4));
            }
        }
    }

    /**
     * Loads the cached message, sets read_state to true in its JSON and writes the JSON back,
     * leaving other columns unchanged. Nothing happens if the message is not cached.
     */
    public static void markAsRead(int messageId) {
        VKApiModel model = getMessage(messageId);
        if (model != null) {
            ContentValues values = new ContentValues();
            try {
                // A JSONException from put is ignored, and the unchanged JSON is still written.
                model.fields.put("read_state", true);
            } catch (JSONException e) {
            }
            values.put("record_data", model.fields.toString());
            TheApp.getAppContext().getContentResolver().update(
                    StorageContract.Messages.CONTENT_URI,
                    values,
                    "message_id = ?",
                    new String[]{String.valueOf(messageId)});
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Works like the FriendsManager helper: erasure makes the cast a no-op, so the wrapped
        // exception passes through unchecked.
        throw (T) thrown;
    }

}
