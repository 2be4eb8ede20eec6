/*
 * Keeps a local table of the user's communities, reached through the app's content provider. Each
 * row holds the community's raw JSON plus columns copied out of it for filtering, sorting and
 * search. replaceCommunities rebuilds the whole table and numbers rows by list position, while
 * saveCommunity upserts a single row. The query methods filter on the type value from
 * computeCommunityType and sort by community_order. The static Cursor getters then read those
 * columns back from the returned rows.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunityFull;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityCache {

	/**
	 * Builds the row for one community, with record_data keeping the full JSON. community_order is
	 * not set here, so an update through this map leaves a row's existing order unchanged.
	 */
	private static ContentValues toContentValues(VKApiCommunityFull o) {
		ContentValues cv = new ContentValues();

		cv.put("record_data", o.fields.toString());

		cv.put("community_id", o.id);
		cv.put("community_name", o.name);
		// The 100-pixel avatar is stored when the scale returned for 1 is at least 2, otherwise
		// the 50-pixel one.
		String photo = (DimensionUtils.getDensityScale(1) >= 2) ? o.photo_100 : o.photo_50;
		cv.put("community_avatar", photo);
		cv.put("community_type", computeCommunityType(o));
		// Lowercased copy of the name, matched by searchCommunities with LIKE.
		cv.put("community_suggest", o.name.toLowerCase());
		cv.put("community_moderated", o.is_admin);
		// For other types the key is absent, so an update leaves any earlier community_time in the
		// row untouched.
		if (o.type == 2 /* event */) {
			cv.put("community_time", o.start_date);
		}

		return cv;
	}

	private static ContentValues toContentValuesWithOrder(VKApiCommunityFull o, int order) {
		ContentValues cv = toContentValues(o);
		cv.put("community_order", order);

		return cv;
	}

	/**
	 * Returns the _id of the first row with this community id, or -1 when there is none or the
	 * query gives no cursor; the cursor is closed on every path.
	 */
	private static int findRowId(int id) {
		Cursor c = null;
		try {
			c = TheApp.getAppContext().getContentResolver().query(
					StorageContract.Communities.CONTENT_URI,
					new String[] { "_id" },
					"community_id == ?",
					new String[] { String.valueOf(id) },
					null);

			if (c != null) {
				if (c.moveToFirst()) {
					return c.getInt(c.getColumnIndex("_id"));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return -1;
	}

	/**
	 * Upsert keyed on community_id: an existing row keeps its community_order, while a new row
	 * gets order 0 and sorts among the first entries of the last full replacement.
	 */
	public static void saveCommunity(VKApiCommunityFull community) {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		int row = findRowId(community.getId());
		if (row >= 0) {
			ContentValues cv = toContentValues(community);
			cr.update(StorageContract.Communities.CONTENT_URI, cv, "community_id == ?", new String[]{String.valueOf(community.getId())});
		} else {
			ContentValues cv = toContentValuesWithOrder(community, 0);
			cr.insert(StorageContract.Communities.CONTENT_URI, cv);
		}
	}

	/**
	 * Queues a delete of every row, then one insert per community whose order is its index in the
	 * list. For example, the third item gets community_order 2.
	 */
	public static void replaceCommunities(List<VKApiCommunityFull> communities) {
		try {
			ContentResolver cr = TheApp.getAppContext().getContentResolver();
			try {
				ArrayList<ContentProviderOperation> list = new ArrayList<>();
				list.add(ContentProviderOperation.newDelete(StorageContract.Communities.CONTENT_URI).build());
				int order = 0;
				for (VKApiCommunityFull item : communities) {
					ContentValues cv = toContentValuesWithOrder(item, order++);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(StorageContract.Communities.CONTENT_URI);
					builder.withValues(cv);
					list.add(builder.build());

					// Once more than 1000 operations are queued they are applied and the list is
					// emptied, so a long list is written in several separate batches, and the
					// delete runs with the first one.
					if (list.size() > 1000) {
						cr.applyBatch("com.welvevik.vkfree", list);
						list.clear();
					}
				}
				cr.applyBatch("com.welvevik.vkfree", list);
			} catch (Exception e) {
				AppLog.errorWithThrowable(256, e);
				// Any failure is logged and rethrown wrapped with error code 4.
				throw new ExceptionWithErrorCode(e).setErrorCode(4);
			}
		} catch (Throwable t) {
			// Lets the wrapped checked exception leave this method even though it has no throws
			// clause.
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Deletes the rows whose account_name equals the account id written as a string.
	 */
	public static void clearForAccount(int accountId) {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		cr.delete(
				StorageContract.Communities.CONTENT_URI,
				"account_name = ? ",
				new String[] { String.valueOf(accountId) }
		);
	}

	/**
	 * Rows of every type except 3, in stored order. onlyAdmin also requires community_moderated to
	 * be "1", which is why the argument array is rebuilt with two entries.
	 */
	public static Cursor queryOtherCommunities(boolean onlyAdmin) {
		String selection = "community_type != ?";
		String[] selArgs = new String[] { String.valueOf(3) };
		if (onlyAdmin) {
			selection += " AND community_moderated = ?";
			selArgs = new String[] {
					String.valueOf(3),
					"1"
			};
		}

		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		return cr.query(StorageContract.Communities.CONTENT_URI,
				null,
				selection,
				selArgs,
				"community_order"
		);
	}

	/**
	 * Only rows of type 3, which computeCommunityType gives to API type 2.
	 */
	public static Cursor queryCommunities(boolean onlyAdmin) {
		String selection = "community_type = ?";
		String[] selArgs = new String[] { String.valueOf(3) };
		if (onlyAdmin) {
			selection += " AND community_moderated = ?";
			selArgs = new String[] {
					String.valueOf(3),
					"1"
			};
		}

		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		return cr.query(StorageContract.Communities.CONTENT_URI,
				null,
				selection,
				selArgs,
				"community_order"
		);
	}

	/**
	 * Wraps text in % wildcards for a substring match. The text is not lowercased here, while
	 * community_suggest is, and any % or _ inside it also act as wildcards.
	 */
	public static Cursor searchCommunities(String text) {
		ContentResolver cr = TheApp.getAppContext().getContentResolver();
		return cr.query(StorageContract.Communities.CONTENT_URI,
				null,
				"community_suggest LIKE ?",
				new String[] { "%" + text + "%" },
				"community_order"
		);
	}

	/*
	 * helper methods
	 */
	public static int getCommunityId(Cursor c) {
		// Missing or null values read back as 0.
		return CursorUtils.getInt(c, "community_id", 0);
	}

	public static String getCommunityName(Cursor c) {
		return CursorUtils.getString(c, "community_name");
	}

	public static String getCommunityAvatar(Cursor c) {
		return CursorUtils.getString(c, "community_avatar");
	}

	public static int getCommunityTime(Cursor c) {
		return CursorUtils.getInt(c, "community_time", 0);
	}

	public static int getCommunityType(Cursor c) {
		return CursorUtils.getInt(c, "community_type", 0);
	}

	/**
	 * Maps the API type to the stored type: 1 gives 2, and 2 gives 3. Any other type gives 1 when
	 * is_closed is 1, otherwise 0. For example, type 0 with is_closed 0 gives 0.
	 */
	public static int computeCommunityType(VKApiCommunityFull community) {
		switch (community.type) {
			case 1:
				return 2;
			case 2 /* event */:
				return 3;
			default:
				if (community.is_closed == 1 /* closed */) {
					return 1;
				}

				return 0;
		}
	}
}
