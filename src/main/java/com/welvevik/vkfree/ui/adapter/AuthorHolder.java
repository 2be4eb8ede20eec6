/*
 * Holds one author, either a user or a community, in a single record that can be built from a VK
 * SDK user object, a VK SDK community object or a Parcel. Gson serializes it through the @Expose
 * fields, and Android passes it between components through the Parcel methods. Communities are
 * stored with a negated id, so a positive userId means a user and a negative one means a
 * community. The name helpers return name when it is set and otherwise build a name from firstName
 * and lastName, and the avatar helper picks a photo size by screen density.
 */
package com.welvevik.vkfree.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.storage.manager.CommunityCache;

import app.util.DimensionUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthorHolder implements Parcelable {
    @Expose
    @SerializedName("mUserId")
    public int userId;
    @Expose
    @SerializedName("mFirstName")
    public String firstName;
    @Expose
    @SerializedName("mLastName")
    public String lastName;
    @Expose
    @SerializedName("mPhoto50")
    public String photo50;
    @Expose
    @SerializedName("mPhoto100")
    public String photo100;
    @Expose
    @SerializedName("mPhoto200")
    public String photo200;
    @Expose
    @SerializedName("mIsOnline")
    public boolean online;
    @Expose
    @SerializedName("mIsOnlineMobile")
    public boolean onlineMobile;
    @Expose
    @SerializedName("mSex")
    public int sex;
    @Expose
    @SerializedName("mName")
    public String name;

    @Expose
    @SerializedName("mType")
    public int type;

    @Expose
    @SerializedName("mLastSeen")
    public long lastSeen;

    @Expose
    @SerializedName("mPlatform")
    public int platform;

    @Expose
    @SerializedName("mIsAdmin")
    public boolean admin;

    @Expose
    @SerializedName("mAdminLevel")
    public int adminLevel;

    @Expose
    @SerializedName("mClosedLevel")
    public int closedLevel;

    @Expose
    @SerializedName("mOnlineApp")
    public String onlineApp;

    @Expose
    @SerializedName("mMessagesBlocked")
    public boolean messagesBlocked;

    /**
     * Builds a placeholder for an id that has no loaded profile. Setting name to "DELETED" makes
     * getDisplayName and getShortName return it, instead of joining two null names into "null
     * null".
     */
    public AuthorHolder(int userId) {
        this.userId = userId;
        name = "DELETED";
    }

    public String getFullNameMultiline() {
        return firstName + "\n" + lastName;
    }

    /**
     * Community holders and the placeholder have name set, so they return it. Holders built from
     * VKApiUserFull leave name null and get "first last", and a null part prints as "null".
     */
    public String getDisplayName() {
        if (name != null) {
            return name;
        }

        return firstName + " " + lastName;
    }

    public String getReversedName() {
        return lastName + " " + firstName;
    }

    public String getShortName() {
        if (name != null) {
            return name;
        }

        return firstName;
    }

    /**
     * When dpToPx(1) < 2 the screen density is below 2x, so the 50px photo is used. Denser screens
     * prefer photo100 and fall back to photo50 when photo100 is null.
     */
    public String getAvatarUrl() {
        if (DimensionUtils.dpToPx(1) < 2) {
            return photo50;
        }

        return (photo100 != null) ? photo100 : photo50;
    }

    /**
     * Only the value 2 counts as male, and every other value returns false.
     */
    public boolean isMale() {
        return sex == 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeInt(this.type);
        dest.writeString(this.photo50);
        dest.writeString(this.photo100);
        dest.writeString(this.photo200);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.name);
        dest.writeInt(this.sex);
        dest.writeByte(this.online ? (byte)1 : (byte)0);
        dest.writeByte(this.onlineMobile ? (byte)1 : (byte)0);
        dest.writeLong(this.lastSeen);
        dest.writeInt(this.platform);
        dest.writeByte(this.admin ? (byte)1 : (byte)0);
        dest.writeInt(this.adminLevel);
        dest.writeInt(this.closedLevel);
        dest.writeString(this.onlineApp);
        dest.writeByte(this.messagesBlocked ? (byte)1 : (byte)0);
    }

    /**
     * Copies only user fields. name stays null, so the name helpers use firstName and lastName,
     * and type and the admin fields keep their defaults of 0 and false.
     */
    public AuthorHolder(VKApiUserFull user) {
        this.userId = user.id;
        this.firstName = user.first_name;
        this.lastName = user.last_name;
        this.photo50 = user.photo_50;
        this.photo100 = user.photo_100;
        this.photo200 = user.photo_200;
        this.online = user.online;
        this.onlineMobile = user.online_mobile;
        this.sex = user.sex;
        this.lastSeen = user.last_seen;
        this.platform = user.platform;
        this.onlineApp = user.online_app;
    }

    /**
     * The id is negated, so community 123 is stored as -123 and cannot be mistaken for user 123.
     * firstName and lastName stay null, so the name helpers rely on name.
     */
    public AuthorHolder(VKApiCommunityFull group) {
        this.userId = -group.id;
        this.name = group.name;
        this.type = CommunityCache.computeCommunityType(group);
        this.photo50 = group.photo_50;
        this.photo100 = group.photo_100;
        this.photo200 = group.photo_200;

        this.admin = group.is_admin;
        this.adminLevel = group.admin_level;
        this.closedLevel = group.is_closed;
        this.messagesBlocked = group.is_messages_blocked;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a byte equal to 1 becomes true.
     */
    public AuthorHolder(Parcel in) {
        this.userId = in.readInt();
        this.type = in.readInt();
        this.photo50 = in.readString();
        this.photo100 = in.readString();
        this.photo200 = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.name = in.readString();
        this.sex = in.readInt();
        this.online = in.readByte() == 1;
        this.onlineMobile = in.readByte() == 1;
        this.lastSeen = in.readLong();
        this.platform = in.readInt();
        this.admin = in.readByte() == 1;
        this.adminLevel = in.readInt();
        this.closedLevel = in.readInt();
        this.onlineApp = in.readString();
        this.messagesBlocked = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel; newArray returns an array of
     * nulls.
     */
    public static Parcelable.Creator<AuthorHolder> CREATOR = new Parcelable.Creator<AuthorHolder>() {
        @Override
        public AuthorHolder createFromParcel(Parcel source) {
            return new AuthorHolder(source);
        }

        @Override
        public AuthorHolder[] newArray(int size) {
            return new AuthorHolder[size];
        }
    };
}
