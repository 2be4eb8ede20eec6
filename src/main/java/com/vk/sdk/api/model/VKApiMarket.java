/*
 * A market item used as an attachment: parsed field by field from JSON, identified by owner and
 * item id, and carried through Parcels. parse uses opt getters, so a missing scalar key becomes 0,
 * "" or false. Nested price, category, likes and photos are created only when the key holds the
 * matching JSON type. getStringId and toAttachmentString both join owner_id and id with an
 * underscore, and the attachment prefix "market" matches getType. writeToParcel and the Parcel
 * constructor share one field order, which differs from the parse order, so a new field must be
 * added to both at the same position.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKApiMarket extends VKAttachments.VKApiAttachment implements Parcelable {
    public int id;
    public long date;
    public int owner_id;
    public String title;
    public String description;
    public String thumb_photo;
    public int availability;
    public VKApiPrice price;
    public VKApiCategory category;
    public boolean can_comment, can_repost;
    public VKLikes likes;
    public VKPhotoArray photos;
    public int views_count;
    public boolean is_favorite;

    /**
     * parse declares no checked exception, so this constructor can call it directly.
     */
    public VKApiMarket(JSONObject source) {
        parse(source);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getStringId() {
        // For example, owner_id -55425 and id 143 give "-55425_143".
        return owner_id + "_" + id;
    }

    @Override
    public String getType() {
        return "market";
    }

    /**
     * @return string like "market-55425_143"
     */
    @Override
    public CharSequence toAttachmentString() {
        // No separator follows the prefix. A negative owner_id supplies its own minus sign, which
        // gives the form shown above, while owner_id 1 and id 143 would give "market1_143".
        return "market" + owner_id + "_" + id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.date);
        dest.writeInt(this.owner_id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.thumb_photo);
        dest.writeInt(this.availability);
        // Booleans go out as a single byte, 1 or 0, and the constructor turns any non-zero byte
        // back into true.
        dest.writeByte(this.can_comment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_repost ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.price, flags);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.likes, flags);
        dest.writeParcelable(this.photos, flags);
        dest.writeInt(this.views_count);
        dest.writeByte(this.is_favorite ? (byte) 1 : (byte) 0);
    }

    @Override
    public VKApiMarket parse(JSONObject from) {
        // optInt and optLong return 0 for a missing or non-numeric key, so id and owner_id can end
        // up 0.
        id = from.optInt("id");
        date = from.optLong("date");
        owner_id = from.optInt("owner_id");
        // optString returns an empty string, not null, when the key is absent.
        title = from.optString("title");
        description = from.optString("description");
        thumb_photo = from.optString("thumb_photo");
        availability = from.optInt("availability");
        can_comment = ParseUtils.parseBoolean(from, "can_comment");
        can_repost = ParseUtils.parseBoolean(from, "can_repost");
        views_count = from.optInt("views_count");
        JSONObject priceObject = from.optJSONObject("price");
        if (priceObject != null) {
            // This relies on the child's parse returning the instance it filled.
            price = new VKApiPrice().parse(priceObject);
        }
        JSONObject categoryObject = from.optJSONObject("category");
        if (categoryObject != null) {
            category = new VKApiCategory().parse(categoryObject);
        }
        JSONObject likesObject = from.optJSONObject("likes");
        if (likesObject != null) {
            likes = new VKLikes().parse(likesObject);
        }
        JSONArray photosArray = from.optJSONArray("photos");
        if (photosArray != null) {
            photos = new VKPhotoArray();
            // The photos array is filled with VKApiPhoto as the element class.
            photos.fill(photosArray, VKApiPhoto.class);
        }
        // optBoolean gives false when the key is missing.
        is_favorite = from.optBoolean("is_favorite");
        return this;
    }

    /**
     * Reads values in exactly the writeToParcel order; a mismatch shifts every later field.
     */
    public VKApiMarket(Parcel in) {
        this.id = in.readInt();
        this.date = in.readLong();
        this.owner_id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.thumb_photo = in.readString();
        this.availability = in.readInt();
        this.can_comment = in.readByte() != 0;
        this.can_repost = in.readByte() != 0;
        this.price = in.readParcelable(VKApiPrice.class.getClassLoader());
        this.category = in.readParcelable(VKApiCategory.class.getClassLoader());
        this.likes = in.readParcelable(VKLikes.class.getClassLoader());
        this.photos = in.readParcelable(VKPhotoArray.class.getClassLoader());
        this.views_count = in.readInt();
        this.is_favorite = in.readByte() != 0;
    }

    public VKApiMarket() {
    }

    public static Parcelable.Creator<VKApiMarket> CREATOR = new Parcelable.Creator<VKApiMarket>() {
        @Override
        public VKApiMarket createFromParcel(Parcel source) {
            return new VKApiMarket(source);
        }

        @Override
        public VKApiMarket[] newArray(int size) {
            return new VKApiMarket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
