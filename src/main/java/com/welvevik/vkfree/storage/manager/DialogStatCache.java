/*
 * Stores per-dialog message statistics in the DialogStats table and builds the query arguments
 * used to read them back. Each stat becomes a row keyed by active user, dialog and stat id, with
 * its Unix time rendered as a UTC "yyyy-MM-dd HH:mm:ss" string. The range queries compare against
 * that string, and the boundary lookups parse the stat id back out of the key. The formatter,
 * calendar and builder are shared static state guarded by one lock.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiDialogStat;

import api.VkSession;
import app.util.AppLog;
import app.util.CursorUtils;
import app.util.QueryArgs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DialogStatCache {
	/**
	 * The builder, formatter and calendar are shared by all callers and are only used inside
	 * synchronized (calendar).
	 */
	private static final StringBuilder sharedBuilder = new StringBuilder();
	/**
	 * A fixed-width UTC format makes string order match time order, which the time>=? and time<?
	 * comparisons depend on.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private static final Calendar calendar = Calendar.getInstance();

	static {
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Arguments for the COUNT_URI view of one dialog, with an empty projection and no sort order.
	 */
	public static QueryArgs buildDialogQuery(int dialogId) {
		QueryArgs args = new QueryArgs();
		args.uri = StorageContract.DialogStats.COUNT_URI;
		args.projection = new String[] {};
		args.selection = "dialog_id=?";
		args.selectionArgs = new String[] { String.valueOf(dialogId) };

		return args;
	}

	/**
	 * Half-open range from startTime up to but not including endTime, oldest first. Both bounds
	 * must use the same format as the stored time column.
	 */
	public static QueryArgs buildMessageStatQuery(int dialogId, String startTime, String endTime) {
		QueryArgs args = new QueryArgs();
		args.uri = StorageContract.DialogStats.DAY_URI;
		args.projection = new String[] {};
		args.selection = "dialog_id=? AND time>=? AND time<?";
		args.selectionArgs = new String[] { String.valueOf(dialogId), startTime, endTime };
		args.sortOrder = "time ASC";

		return args;
	}

	/**
	 * The same range and order as the message query, read from MONTH_URI.
	 */
	public static QueryArgs buildActivityStatQuery(int dialogId, String startTime, String endTime) {
		QueryArgs args = new QueryArgs();
		args.uri = StorageContract.DialogStats.MONTH_URI;
		args.projection = new String[] {};
		args.selection = "dialog_id=? AND time>=? AND time<?";
		args.selectionArgs = new String[] { String.valueOf(dialogId), startTime, endTime };
		args.sortOrder = "time ASC";

		return args;
	}

	private static ContentValues toContentValues(int dialogId, VKApiDialogStat o) {
		ContentValues cv = new ContentValues();

		synchronized (calendar) {
			// unique id combining the session token, dialog id and stat id
			final StringBuilder sb = sharedBuilder;
			sb.setLength(0);
			// For example, user 7, dialog 42 and stat 105 give the key "7_42_105".
			sb.append(VkSession.getInstance().getActiveUserId()).append('_').append(dialogId).append('_').append(o.getId());
			cv.put("_id", sb.toString());
			cv.put("dialog_id", dialogId);

			// Stat time is in seconds and Calendar takes milliseconds, so 86400 becomes
			// "1970-01-02 00:00:00".
			calendar.setTimeInMillis(o.getTime() * 1000L);
			cv.put("time", timeFormat.format(calendar.getTime()));
		}
		cv.put("type", o.getType());
		// Only one word column is set per row, chosen by the stat type.
		if (o.getType() == 1 /* out */) {
			cv.put("words_out", o.getWordsCount());
		} else {
			cv.put("words_in", o.getWordsCount());
		}

		return cv;
	}

	/**
	 * Reads the _id of the latest row (isLatest) or the earliest one and returns its third "_"
	 * part. For example, "7_42_105" gives 105. It returns 0 when there is no row or any step
	 * throws.
	 */
	public static int getBoundaryStatId(int dialogId, boolean isLatest) {
		Cursor c = null;
		try {
			ContentResolver cr = TheApp.getAppContext().getContentResolver();
			c = cr.query(
					StorageContract.DialogStats.CONTENT_URI,
					new String[] { "_id" },
					"dialog_id = ?",
					new String[]{ String.valueOf(dialogId) },
					"time" + (isLatest ? " DESC LIMIT 1" : " ASC LIMIT 1")
			);
			if (c != null) {
				if (c.moveToFirst()) {
					return Integer.parseInt(c.getString(0).split("_")[2]);
				}
			}
		} catch (Exception ignored) {
		} finally {
			CursorUtils.close(c);
		}

		return 0;
	}

	/**
	 * Returns the earliest stored time string for the dialog, or null when there is none or the
	 * query fails.
	 */
	public static String getFirstStatTime(int dialogId) {
		Cursor c = null;
		try {
			ContentResolver cr = TheApp.getAppContext().getContentResolver();
			c = cr.query(
					StorageContract.DialogStats.CONTENT_URI,
					new String[] { "time" },
					"dialog_id = ?",
					new String[]{ String.valueOf(dialogId) },
					"time ASC LIMIT 1");
			if (c != null) {
				if (c.moveToFirst()) {
					return c.getString(0);
				}
			}
		} catch (Exception ignored) {
		} finally {
			CursorUtils.close(c);
		}

		return null;
	}

	/**
	 * Inserts rows only, without deleting earlier ones, flushing every time more than 1000 are
	 * queued. COUNT_URI observers are notified once every batch has been applied. Failures are
	 * logged and rethrown with error code 4.
	 */
	public static void replaceStats(int dialogId, ArrayList<VKApiDialogStat> entries) throws ExceptionWithErrorCode {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();

		try {
			ArrayList<ContentProviderOperation> list = new ArrayList<>();

			for (VKApiDialogStat vkMessage : entries) {
				ContentValues cv = toContentValues(dialogId, vkMessage);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(StorageContract.DialogStats.CONTENT_URI);
				builder.withValues(cv);
				list.add(builder.build());

				if (list.size() > 1000) {
					cr.applyBatch("com.welvevik.vkfree", list);
					list.clear();
				}
			}

			cr.applyBatch("com.welvevik.vkfree", list);

			cr.notifyChange(StorageContract.DialogStats.COUNT_URI, null);
		} catch (Exception e) {
			AppLog.errorWithThrowable(256, e);
			throw new ExceptionWithErrorCode(e).setErrorCode(4);
		}
	}
}
