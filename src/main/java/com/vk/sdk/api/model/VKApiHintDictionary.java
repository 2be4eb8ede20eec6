/*
 * Turns a hint-dictionary JSON object into one '@'-delimited word string plus an array of sticker
 * ids, and carries both through Android Parcels. parse stores the source in the inherited fields,
 * joins the entries of "words", and reads "sticker_id" from each object in "user_stickers".
 * writeToParcel and the Parcel constructor must keep the same order: string first, then int array.
 * getId hashes the joined string, so words must already be set when it is called.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKApiHintDictionary extends VKApiModel implements Identifiable, Parcelable {
    /**
     * String in format "@first@second@third"
     */
    public String words;
    /**
     * Stickers IDs
     */
    public int[] ids;

    public VKApiHintDictionary() {
    }

    @Override
    public int getId() {
        // Dictionaries with the same words in the same order get the same id; words must be
        // non-null here.
        return words.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.words);
        dest.writeIntArray(this.ids);
    }

    public VKApiHintDictionary(JSONObject source) {
        parse(source);
    }

    @Override
    public VKApiHintDictionary parse(JSONObject from) {
        fields = from;
        // optJSONArray returns null when the key is missing or not an array, so that field keeps
        // its current value.
        final JSONArray wordsArray = from.optJSONArray("words");
        final JSONArray stickersArray = from.optJSONArray("user_stickers");
        if (wordsArray != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < wordsArray.length(); i++) {
                // The leading '@' comes only before the first entry and every entry adds a
                // trailing one, so ["hi","hey"] gives "@hi@hey@"; an empty array gives "".
                if (i == 0) {
                    builder.append('@');
                }
                try {
                    // An entry that cannot be read as a string is skipped, and no '@' is added for
                    // it.
                    builder.append(wordsArray.getString(i)).append('@');
                } catch (JSONException ignored) {

                }
            }
            words = builder.toString();
        }
        if (stickersArray != null) {
            // The array is sized to the whole list, so a slot whose object or sticker_id cannot be
            // read stays 0.
            ids = new int[stickersArray.length()];
            for (int i = 0; i < stickersArray.length(); i++) {
                try {
                    ids[i] = stickersArray.getJSONObject(i).getInt("sticker_id");
                } catch (Exception ignored) {

                }
            }
        }
        return this;
    }

    public VKApiHintDictionary(Parcel in) {
        this.words = in.readString();
        this.ids = in.createIntArray();
    }

    public static Creator<VKApiHintDictionary> CREATOR = new Creator<VKApiHintDictionary>() {
        @Override
        public VKApiHintDictionary createFromParcel(Parcel source) {
            return new VKApiHintDictionary(source);
        }

        @Override
        public VKApiHintDictionary[] newArray(int size) {
            return new VKApiHintDictionary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
