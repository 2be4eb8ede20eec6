/*
 * Stores the sticker set and its search hints through the content provider in three tables:
 * stickers, hint texts and links from hints to sticker ids. replaceStickers wipes all three tables
 * and writes the new data in batches, numbering stickers in list order. The query builders read a
 * pack in that order or find stickers by hint text, and the cursor getters read single columns
 * back.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiHintDictionary;
import com.vk.sdk.api.model.VKApiSticker;
import com.vk.sdk.api.model.VKStickerHintsArray;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.DimensionUtils;
import app.util.QueryArgs;

import java.util.ArrayList;
import java.util.TreeSet;

public class StickerDatabase {

    /**
     * Selects the rows of one pack sorted by num, which is the position each sticker had in the
     * list given to replaceStickers, so the pack keeps that order.
     */
    public static QueryArgs buildStickerQuery(int packId) {
        QueryArgs query = new QueryArgs();
        query.uri = StorageContract.Stickers.CONTENT_URI;
        query.projection = new String[]{};
        query.selection = "product_id=?";
        query.selectionArgs = new String[]{String.valueOf(packId)};
        query.sortOrder = "num ASC";

        return query;
    }

    public static QueryArgs buildHintsQuery(String text) {
        QueryArgs query = new QueryArgs();
        query.uri = StorageContract.StickersHints.SEARCH_URI;
        query.projection = new String[]{};
        query.selection = "stickers_hints.text LIKE ?";
        query.selectionArgs = new String[]{"%@" + text + "@%"};

        return query;
    }

    private static ContentValues toStickerValues(VKApiSticker sticker, int num) {
        ContentValues cv = new ContentValues();
        cv.put("_id", sticker.sticker_id);
        // Picks the image size cap from the screen tier: tier 2 or higher gives 256, tier 1 gives
        // 128 and anything lower gives 64. The cap is passed to both image getters for the two url
        // columns.
        final int level = DimensionUtils.getScreenTier(1);
        final int size;
        if (level >= 2) {
            size = 256;
        } else if (level >= 1) {
            size = 128;
        } else {
            size = 64;
        }
        cv.put("url", sticker.getLargestImageBelow(size));
        cv.put("url_bg", sticker.getLargestImageWithBackgroundBelow(size));
        cv.put("product_id", sticker.product_id);
        cv.put("num", num);
        cv.put("is_allowed", sticker.is_allowed ? 1 : 0);
        return cv;
    }

    private static ContentValues toHintValues(VKApiHintDictionary hint) {
        ContentValues cv = new ContentValues();
        cv.put("_id", hint.getId());
        cv.put("text", hint.words);
        return cv;
    }

    private static ContentValues toHintLinkValues(int hintid, int stickerid) {
        ContentValues cv = new ContentValues();
        cv.put("sticker_id", stickerid);
        cv.put("hint_id", hintid);
        return cv;
    }

    /**
     * Compares against 1, with 1 passed as the default value.
     */
    public static boolean isAllowed(Cursor cursor) {
        return 1 == CursorUtils.getInt(cursor, "is_allowed", 1);
    }

    public static int getStickerId(Cursor cursor) {
        return CursorUtils.getInt(cursor, "_id", 0);
    }

    public static int getProductId(Cursor cursor) {
        return CursorUtils.getInt(cursor, "product_id", 0);
    }

    public static String getUrl(Cursor cursor) {
        return CursorUtils.getString(cursor, "url");
    }

    public static String getUrlBg(Cursor cursor) {
        return CursorUtils.getString(cursor, "url_bg");
    }

    /**
     * Replaces the whole sticker store. Deletes of all stickers, hints and links are queued ahead
     * of the sticker inserts, hints and their links follow, and observers of the sticker URI are
     * notified at the end. Any failure is logged and rethrown with code 4, possibly after some
     * batches were already applied.
     */
    public static void replaceStickers(ArrayList<VKApiSticker> collection, VKStickerHintsArray hints) throws ExceptionWithErrorCode {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder;

            // delete all previous stickers
            builder = ContentProviderOperation.newDelete(StorageContract.Stickers.CONTENT_URI);
            ops.add(builder.build());

            // delete all previous hints
            builder = ContentProviderOperation.newDelete(StorageContract.StickersHints.CONTENT_URI);
            ops.add(builder.build());

            // delete all previous links
            builder = ContentProviderOperation.newDelete(StorageContract.StickersToHints.CONTENT_URI);
            ops.add(builder.build());

            // num counts up from 0 in list order and becomes the sort key used by
            // buildStickerQuery.
            int num = 0;
            for (VKApiSticker sticker : collection) {
                ContentValues cv = toStickerValues(sticker, num);

                builder = ContentProviderOperation.newInsert(StorageContract.Stickers.CONTENT_URI);
                builder.withValues(cv);
                ops.add(builder.build());

                if (ops.size() > 1000) {
                    cr.applyBatch("com.welvevik.vkfree", ops);
                    ops.clear();
                }

                num++;
            }

            cr.applyBatch("com.welvevik.vkfree", ops);

            // Hints are deduplicated by hashCode, so a later hint with the same hash as an earlier
            // one is skipped together with its links.
            TreeSet<Integer> ids = new TreeSet<Integer>();
            for (VKApiHintDictionary hint : hints) {
                if (ids.contains(hint.hashCode())) {
                    continue;
                }
                ids.add(hint.hashCode());

                ContentValues cv = toHintValues(hint);

                builder = ContentProviderOperation.newInsert(StorageContract.StickersHints.CONTENT_URI);
                builder.withValues(cv);
                ops.add(builder.build());

                // Adds one link row for each sticker id listed in the hint, tying the hint id to
                // that sticker.
                for (int stickerId : hint.ids) {
                    ContentValues cv2 = toHintLinkValues(hint.getId(), stickerId);

                    builder = ContentProviderOperation.newInsert(StorageContract.StickersToHints.CONTENT_URI);
                    builder.withValues(cv2);
                    ops.add(builder.build());
                }

                // The size check runs only after a hint and all its links are queued, so a batch
                // can exceed 1000 by that hint's link count.
                if (ops.size() > 1000) {
                    cr.applyBatch("com.welvevik.vkfree", ops);
                    ops.clear();
                }
            }

            cr.applyBatch("com.welvevik.vkfree", ops);

            cr.notifyChange(StorageContract.Stickers.CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.errorWithThrowable(256, e);
            throw new ExceptionWithErrorCode(e).setErrorCode(4);
        }
    }
}
