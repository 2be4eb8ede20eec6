/*
 * Keeps feedback lists in the Feedback table, where each row stores either a notification or a
 * news post together with a Gson-serialized author map. feedback_type separates the lists, and
 * feedback_date holds each item's list position, so reading back in that order rebuilds the list.
 * replaceFeedback can mark old rows, insert new ones and purge the marked rows in one sequence of
 * batches. The NotificationEntry cursor constructor and the static readers rebuild objects from a
 * row.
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
import com.vk.sdk.api.model.VKApiNotification;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.FileSizeFormatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCache {

	/**
	 * One notification plus its authors. The Cursor constructor fills both from the cursor's
	 * current row.
	 */
	public static class NotificationEntry {
		public VKApiNotification notification;
		public HashMap<Integer, AuthorHolder> authors;

		public NotificationEntry(VKApiNotification notification, HashMap<Integer, AuthorHolder> authors) {
			this.notification = notification;
			this.authors = authors;
		}

		public NotificationEntry(Cursor c) {
			this.notification = readNotification(c);
			this.authors = getFeedbackProfile(c);
		}
	}

	/**
	 * Anything that is not a NotificationEntry is cast to NewsDatabase.NewsEntry, and in
	 * replaceFeedback a failed cast ends up wrapped like any other error.
	 */
	private static ContentValues toContentValues(Object o, int feedbackType, int offset) {
		ContentValues cv = new ContentValues();

		if (o instanceof NotificationEntry) {
			NotificationEntry entry = (NotificationEntry) o;

			cv.put("record_data", entry.notification.fields.toString());
			cv.put("feedback_profile", FileSizeFormatter.getGson().toJson(entry.authors));

			// Notification ids combine type and date, for example "like_1000". Posts use type,
			// source id and post id.
			cv.put("feedback_id", entry.notification.type + "_" + entry.notification.date);
			cv.put("feedback_type", feedbackType);
			// The list position goes into feedback_date, so that queryByFeedbackType's ascending
			// sort restores the insertion order.
			cv.put("feedback_date", offset);
		} else {
			NewsDatabase.NewsEntry entry = (NewsDatabase.NewsEntry) o;

			cv.put("record_data", entry.post.fields.toString());
			cv.put("feedback_profile", FileSizeFormatter.getGson().toJson(entry.profiles));

			cv.put("feedback_id", String.valueOf(entry.post.type) + "_" + entry.post.getSourceId() + "_" + entry.post.getId());
			cv.put("feedback_type", feedbackType);
			cv.put("feedback_date", offset);
		}

		return cv;
	}

	public static void clearForAccount(int accountId) {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		cr.delete(
				StorageContract.Feedback.CONTENT_URI,
				"account_name = ? ",
				new String[] { String.valueOf(accountId) }
		);
	}

	/**
	 * delete is a bit set. Bit 0x01 first marks all rows of this type with deleted=1, then the
	 * list is inserted, and bit 0x02 finally removes the rows marked deleted. With delete 3 the
	 * old rows are replaced. With 1 they are only marked, and with 2 only rows marked earlier are
	 * removed. A null list skips inserting.
	 */
	public static void replaceFeedback(int feedbackType, ArrayList list, int delete) throws ExceptionWithErrorCode {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();

		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			if ((delete & 0x01) == 0x01) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(StorageContract.Feedback.CONTENT_URI);
				builder.withSelection("feedback_type= ?", new String[] { String.valueOf(feedbackType) });
				builder.withValue("deleted", 1);
				operations.add(builder.build());
			}

			if (list != null) {
				int offset = 0;
				for (Object item : list) {
					ContentValues cv = toContentValues(item, feedbackType, offset++);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(StorageContract.Feedback.CONTENT_URI);
					builder.withValues(cv);
					operations.add(builder.build());

					// Early flushes keep the operation order, so the marking always runs before
					// any new row is written.
					if (operations.size() > 1000) {
						cr.applyBatch("com.welvevik.vkfree", operations);
						operations.clear();
					}
				}
			}

			// Inserted rows get no deleted value from this code, so only rows marked before are
			// removed.
			if ((delete & 0x02) == 0x02) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(StorageContract.Feedback.CONTENT_URI);
				builder.withSelection(
						"feedback_type = ? AND deleted = ?",
						new String[] { String.valueOf(feedbackType), String.valueOf(1) }
				);
				operations.add(builder.build());
			}

			// Failures are logged and rethrown with error code 4.
			cr.applyBatch("com.welvevik.vkfree", operations);
		} catch (Exception e) {
			AppLog.errorWithThrowable(256, e);
			throw new ExceptionWithErrorCode(e).setErrorCode(4);
		}
	}

	/**
	 * Rows of one feedback type in their stored list order; the caller must close the cursor.
	 */
	public static Cursor queryByFeedbackType(int type) {
		Uri uri = StorageContract.Feedback.CONTENT_URI;

		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		return cr.query(uri,
				null,
				"feedback_type = ?",
				new String[] { String.valueOf(type) },
				"feedback_date ASC"
		);
	}

	public static String getRecordData(Cursor c) {
		return CursorUtils.getString(c, "record_data");
	}

	/**
	 * A parse failure is reported to Crashlytics and yields an empty map instead of an exception.
	 */
	public static HashMap<Integer, AuthorHolder> getFeedbackProfile(Cursor c) {
		String rawData = CursorUtils.getString(c, "feedback_profile");

		try {
			final Type mapType = new TypeToken<HashMap<Integer, AuthorHolder>>(){}.getType();
			return FileSizeFormatter.getGson().fromJson(rawData, mapType);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return new HashMap<>();
		}
	}

	/**
	 * Rebuilds the notification from record_data, returning null when the JSON is malformed.
	 */
	public static VKApiNotification readNotification(Cursor c) {
		String rawData = getRecordData(c);

		try {
			JSONObject json = new JSONObject(rawData);
			return new VKApiNotification(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
