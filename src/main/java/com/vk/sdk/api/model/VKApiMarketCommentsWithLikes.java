/*
 * Bundles a market item with its extended comments, the users who liked it, and the owning user or
 * community. parse fills liked_users and item only when their keys are present, and fills each
 * owner only when its key holds a JSON object. It always creates comments, so after parse comments
 * is non-null while the other fields may be null. writeToParcel and the Parcel constructor share
 * the order comments, liked_users, item, owner_user, owner_group, which differs from the
 * declaration order.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiMarketCommentsWithLikes extends VKApiModel implements Parcelable {

    /**
     * Users who liked the item, parsed with VKApiUserFull as the element type.
     */
    public VKUsersArray liked_users;
    public VKApiMarket item;
    /**
     * owner_user and owner_group are each set only when the response carries that key as an
     * object, so either or both may stay null.
     */
    public VKApiUserFull owner_user;
    public VKApiCommunityFull owner_group;
    public VKApiCommentsExtended comments;

    public VKApiMarketCommentsWithLikes() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the constructor below, or the fields are read
        // back into the wrong slots.
        dest.writeParcelable(this.comments, flags);
        dest.writeParcelable(this.liked_users, flags);
        dest.writeParcelable(this.item, flags);
        dest.writeParcelable(this.owner_user, flags);
        dest.writeParcelable(this.owner_group, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public VKApiMarketCommentsWithLikes(Parcel in) {
        this.comments = in.readParcelable(VKApiCommentsExtended.class.getClassLoader());
        this.liked_users = in.readParcelable(VKUsersArray.class.getClassLoader());
        this.item = in.readParcelable(VKApiMarket.class.getClassLoader());
        this.owner_user = in.readParcelable(VKApiUserFull.class.getClassLoader());
        this.owner_group = in.readParcelable(VKApiCommunityFull.class.getClassLoader());
    }

    public static Parcelable.Creator<VKApiMarketCommentsWithLikes> CREATOR = new Parcelable.Creator<VKApiMarketCommentsWithLikes>() {
        @Override
        public VKApiMarketCommentsWithLikes createFromParcel(Parcel source) {
            return new VKApiMarketCommentsWithLikes(source);
        }

        @Override
        public VKApiMarketCommentsWithLikes[] newArray(int size) {
            return new VKApiMarketCommentsWithLikes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public VKApiMarketCommentsWithLikes parse(JSONObject source) throws JSONException {
        super.parse(source);

        // Like item below, this checks only that the key exists, not what type its value has.
        if (source.has("liked_users")) {
            liked_users = new VKUsersArray();
            liked_users.fill(source.optJSONArray("liked_users"), new VKList.ReflectParser<>(VKApiUserFull.class));
        }

        if (source.has("item")) {
            item = new VKApiMarket();
            // VKApiMarket.parse reads every field with opt getters, so absent inner keys become 0,
            // "" or false.
            item.parse(source.optJSONObject("item"));
        }

        // optJSONObject returns null when the key is missing or holds a non-object, which skips
        // the owner.
        JSONObject ownerUserObject = source.optJSONObject("owner_user");
        if (ownerUserObject != null) {
            owner_user = new VKApiUserFull();
            owner_user.parse(ownerUserObject);
        }

        JSONObject ownerCommunityObject = source.optJSONObject("owner_group");
        if (ownerCommunityObject != null) {
            owner_group = new VKApiCommunityFull();
            owner_group.parse(ownerCommunityObject);
        }

        // comments is created before the key is checked, so callers get an empty comments object
        // rather than null when "comments" is absent.
        comments = new VKApiCommentsExtended();
        JSONObject commentsObject = source.optJSONObject("comments");
        if (commentsObject != null) {
            comments.parse(commentsObject);
        }
        return this;
    }
}
