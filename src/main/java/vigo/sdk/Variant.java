/*
 * Selectable text option with an excluding flag. It can be passed between Android components as a
 * Parcelable, and a list of options can be written as a JSON array of {"text", "excluding"}
 * objects.
 */
package vigo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Variant implements Parcelable {

    String text;
    boolean excluding;

    Variant(String text, boolean excluding) {
        this.text = text;
        this.excluding = excluding;
    }

    /**
     * Any exception, including a null list, discards the partly built array and returns "[]".
     */
    public static String toJson(List<Variant> list) {
        JSONArray arr = new JSONArray();
        try {
            for (Variant variant: list) {
                JSONObject obj = new JSONObject();
                obj.put("text", variant.text);
                obj.put("excluding", variant.excluding);
                arr.put(obj);
            }
        } catch (Exception e) {
            return "[]";
        }

        return arr.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, string then flag byte, must match the read order in the Parcel
        // constructor.
        dest.writeString(this.text);
        dest.writeByte((byte) (this.excluding ? 1 : 0));
    }

    protected Variant(Parcel in) {
        this.text = in.readString();
        // Any non-zero byte reads as true, matching the 1/0 written above.
        this.excluding = in.readByte() != 0;
    }

    /**
     * Creator the Android Parcelable mechanism uses to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };}
