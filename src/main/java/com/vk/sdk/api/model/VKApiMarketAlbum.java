/*
 * A market album used as an attachment: id, owner, title, item count and an optional cover photo,
 * read from JSON and carried through Parcels. parse reads scalars with opt getters, so missing
 * keys become 0 or "". It creates the photo only when "photo" is a JSON object. The Parcel order
 * is id, updated_time, owner_id, title, count, photo, the same in writeToParcel and in the Parcel
 * constructor. getStringId and toAttachmentString both join owner_id and id with an underscore,
 * and the prefix "market_album" matches getType.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VKApiMarketAlbum extends VKAttachments.VKApiAttachment implements Parcelable {
    public int id;
    public long updated_time;
    public int owner_id;
    public String title;
    public int count;
    public VKApiPhoto photo;

    public VKApiMarketAlbum(JSONObject source) {
        parse(source);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getStringId() {
        // For example, owner_id -65094727 and id 5565383 give "-65094727_5565383".
        return owner_id + "_" + id;
    }

    @Override
    public String getType() {
        return "market_album";
    }

    /**
     * @return string like "market_album-65094727_5565383"
     */
    @Override
    public CharSequence toAttachmentString() {
        // The minus sign comes from a negative owner_id itself, because no separator follows the
        // prefix.
        return "market_album" + owner_id + "_" + id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor below, field for field.
        dest.writeInt(this.id);
        dest.writeLong(this.updated_time);
        dest.writeInt(this.owner_id);
        dest.writeString(this.title);
        dest.writeInt(this.count);
        dest.writeParcelable(this.photo, flags);
    }

    @Override
    public VKApiMarketAlbum parse(JSONObject from) {
        id = from.optInt("id");
        // optLong returns 0 when "updated_time" is missing.
        updated_time = from.optLong("updated_time");
        owner_id = from.optInt("owner_id");
        title = from.optString("title");
        count = from.optInt("count");
        JSONObject photoObject = from.optJSONObject("photo");
        if (photoObject != null) {
            // Without a "photo" object, photo stays null, and writeParcelable then writes a null
            // that reads back as null.
            photo = new VKApiPhoto().parse(photoObject);
        }
        return this;
    }

    /**
     * Mirrors the writeToParcel order.
     */
    public VKApiMarketAlbum(Parcel in) {
        this.id = in.readInt();
        this.updated_time = in.readLong();
        this.owner_id = in.readInt();
        this.title = in.readString();
        this.count = in.readInt();
        this.photo = in.readParcelable(VKApiPhoto.class.getClassLoader());
    }

    public VKApiMarketAlbum() {
    }

    public static Parcelable.Creator<VKApiMarketAlbum> CREATOR = new Parcelable.Creator<VKApiMarketAlbum>() {
        @Override
        public VKApiMarketAlbum createFromParcel(Parcel source) {
            return new VKApiMarketAlbum(source);
        }

        @Override
        public VKApiMarketAlbum[] newArray(int size) {
            return new VKApiMarketAlbum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
