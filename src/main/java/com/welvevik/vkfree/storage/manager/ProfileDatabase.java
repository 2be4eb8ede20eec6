/*
 * Caches VK user profiles through the content provider as rows holding a profile id and the user's
 * JSON, and rebuilds VKApiUserFull objects from those rows. It offers deletion of one row or the
 * whole table, insertion and a full read.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.CursorUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDatabase {

    private static ContentValues toValues(VKApiUserFull user) {
        ContentValues cv = new ContentValues();
        cv.put("profile_id", user.id);
        cv.put("record_data", user.fields.toString());
        return cv;
    }

    public static void deleteProfile(int uid) {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        cr.delete(StorageContract.Profiles.CONTENT_URI, "profile_id = ? ", new String[]{String.valueOf(uid)});
    }

    public static void deleteAll() {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        cr.delete(StorageContract.Profiles.CONTENT_URI, null, null);
    }

    public static String getRecordData(Cursor cursor) {
        return CursorUtils.getString(cursor, "record_data");
    }

    /**
     * Walks every row of the profile table in the provider's order. A row whose JSON cannot be
     * parsed is added as null, and a null or empty cursor yields an empty list.
     */
    public static ArrayList<VKApiUserFull> getAllProfiles() {
        ArrayList<VKApiUserFull> users = new ArrayList<VKApiUserFull>();
        Cursor cursor = null;
        try {
            ContentResolver cr = TheApp.getAppContext().getContentResolver();
            cursor = cr.query(StorageContract.Profiles.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    users.add(readProfile(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return users;
    }

    /**
     * Returns null when the record_data column is null or holds malformed JSON, printing the stack
     * trace in the latter case.
     */
    public static VKApiUserFull readProfile(Cursor cursor) {
        String data = getRecordData(cursor);

        if (data != null) {
            try {
                JSONObject post_obj = new JSONObject(data);
                return new VKApiUserFull(post_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null users are ignored; otherwise one insert is made with the id and JSON. What happens for
     * an id already stored is left to the provider.
     */
    public static void saveProfile(VKApiUserFull user) {
        if (user != null) {
            ContentResolver cr = TheApp.getAppContext().getContentResolver();

            cr.insert(StorageContract.Profiles.CONTENT_URI, toValues(user));
        }
    }
}
