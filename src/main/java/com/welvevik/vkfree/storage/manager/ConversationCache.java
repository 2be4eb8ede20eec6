/*
 * Caches the conversation list in the Dialogs table behind the content provider. Each row stores
 * the conversation's raw JSON, a Gson-serialized map of authors, and the dialog id and date as
 * separate columns. replaceConversations swaps the whole table for a new list. Readers query the
 * table and rebuild conversations and author maps from those columns.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.FileSizeFormatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationCache {
	/**
	 * Pairs a conversation with the author details shown beside it. dialogId is copied once in the
	 * constructor and is not refreshed later.
	 */
	public static class ConversationEntry {
		public int dialogId;
		public HashMap<Integer, AuthorHolder> authors;
		public VKApiConversation conversation;

		public ConversationEntry(VKApiConversation conversation, HashMap<Integer, AuthorHolder> authors) {
			dialogId = conversation.getDialogId();
			this.conversation = conversation;
			this.authors = authors;
		}
	}

	/**
	 * Both dialog_id and dialog_date are written as strings, and dialog_profile is the authors map
	 * as Gson JSON.
	 */
	private static ContentValues toContentValues(ConversationEntry o) {
		ContentValues cv = new ContentValues();

		cv.put("record_data", o.conversation.fields.toString());
		cv.put("dialog_profile", FileSizeFormatter.getGson().toJson(o.authors));

		cv.put("dialog_id", String.valueOf(o.dialogId));
		cv.put("dialog_date", String.valueOf(o.conversation.getDate()));

		return cv;
	}

	/**
	 * Removes the rows whose account_name matches the account id as a string.
	 */
	public static void clearForAccount(int accountId) {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		cr.delete(
				StorageContract.Dialogs.CONTENT_URI,
				"account_name = ? ",
				new String[] { String.valueOf(accountId) }
		);
	}

	/**
	 * Deletes every row and then inserts one row per entry. Past 1000 queued operations the batch
	 * is applied early, so a large list lands in several batches. Failures are logged, wrapped
	 * with error code 4 and rethrown unchecked through sneakyThrow.
	 */
	public static void replaceConversations(ArrayList<ConversationEntry> conversations) {
		try {
			ContentResolver cr = TheApp.getAppContext().getContentResolver();

			try {
				ArrayList<ContentProviderOperation> list = new ArrayList<>();

				// delete all previous data first
				list.add(ContentProviderOperation.newDelete(StorageContract.Dialogs.CONTENT_URI).build());

				for (ConversationEntry entry : conversations) {
					ContentValues cv = toContentValues(entry);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(StorageContract.Dialogs.CONTENT_URI);
					builder.withValues(cv);
					list.add(builder.build());

					if (list.size() > 1000) {
						cr.applyBatch("com.welvevik.vkfree", list);
						list.clear();
					}
				}

				cr.applyBatch("com.welvevik.vkfree", list);
			} catch (Exception e) {
				AppLog.errorWithThrowable(256, e);
				throw new ExceptionWithErrorCode(e).setErrorCode(4);
			}
		} catch (Throwable t) {
			// Passes the wrapped exception on without declaring it.
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Every cached row, newest dialog_date first; the caller owns and must close the cursor.
	 */
	public static Cursor queryAllConversations() {
		Uri uri = StorageContract.Dialogs.CONTENT_URI;

		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		return cr.query(uri, null, null, null, "dialog_date DESC");
	}

	/**
	 * Returns the newest row for this dialog, rebuilt from its JSON. It gives null when no row
	 * matches or the JSON cannot be read, and closes the cursor in every case.
	 */
	public static VKApiConversation findConversation(int dialogId) {
		VKApiConversation result = null;
		Cursor c = null;
		try {
			ContentResolver cr = TheApp.getAppContext().getContentResolver();
			c = cr.query(StorageContract.Dialogs.CONTENT_URI, null,
					"dialog_id = ?", new String[] { String.valueOf(dialogId) },
					"dialog_date DESC");
			if (c != null) {
				if (c.moveToFirst()) {
					result = readConversation(c);
				}
			}
		} finally {
			CursorUtils.close(c);
		}

		return result;
	}

	/**
	 * Reads the current cursor row, returning null for a missing record_data or malformed JSON
	 * instead of throwing.
	 */
	public static VKApiConversation readConversation(Cursor c) {
		String rawData = getRecordData(c);
		if (rawData == null) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(rawData);
			return new VKApiConversation().parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getRecordData(Cursor c) {
		return CursorUtils.getString(c, "record_data");
	}

	/**
	 * Turns the stored Gson JSON back into the authors map. A parse failure is reported to
	 * Crashlytics and yields an empty map.
	 */
	public static HashMap<Integer, AuthorHolder> getDialogProfile(Cursor c) {
		String rawData = CursorUtils.getString(c, "dialog_profile");

		try {
			final Type mapType = new TypeToken<HashMap<Integer, AuthorHolder>>() { }.getType();
			return FileSizeFormatter.getGson().fromJson(rawData, mapType);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return new HashMap<>();
		}
	}
}
