/*
 * Holds a list of ids and a total count, plus the user and community profiles sent with them,
 * built from JSON and passed through Parcels. parse requires "count", and getInt throws
 * JSONException when it is missing. items, profiles and groups are filled only when their keys are
 * present, and otherwise stay null. writeToParcel and the Parcel constructor share one order:
 * profiles, groups, items, count.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiIdsWithProfiles extends VKApiModel implements Parcelable {
    /**
     * Read from the response on its own, not derived from items.length.
     */
    public int count;
    public int[] items;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below, or values land in the wrong fields
        // when read back.
        dest.writeParcelable(this.profiles, flags);
        dest.writeParcelable(this.groups, flags);
        dest.writeIntArray(this.items);
        dest.writeInt(this.count);
    }

    public VKApiIdsWithProfiles() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    public VKApiIdsWithProfiles(Parcel in) {
        this.profiles = in.readParcelable(VKUsersArray.class.getClassLoader());
        this.groups = in.readParcelable(VKApiCommunityArray.class.getClassLoader());
        this.items = in.createIntArray();
        this.count = in.readInt();
    }

    public static Parcelable.Creator<VKApiIdsWithProfiles> CREATOR = new Parcelable.Creator<VKApiIdsWithProfiles>() {
        @Override
        public VKApiIdsWithProfiles createFromParcel(Parcel source) {
            return new VKApiIdsWithProfiles(source);
        }

        @Override
        public VKApiIdsWithProfiles[] newArray(int size) {
            return new VKApiIdsWithProfiles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public VKApiIdsWithProfiles parse(JSONObject source) throws JSONException {
        super.parse(source);
        count = source.getInt("count");

        // When a key is absent, its field is left as it was rather than replaced.
        if (source.has("items")) {
            items = ParseUtils.parseIntArray(source.optJSONArray("items"));
        }

        if (source.has("profiles")) {
            profiles = new VKUsersArray();
            // The ReflectParser is given VKApiUserFull as the element type for the profiles list.
            profiles.fill(source.optJSONArray("profiles"), new VKList.ReflectParser<>(VKApiUserFull.class));
        }

        if (source.has("groups")) {
            groups = new VKApiCommunityArray();
            // Groups use VKApiCommunityFull as the element type.
            groups.fill(source.optJSONArray("groups"), new VKList.ReflectParser<>(VKApiCommunityFull.class));
        }
        return this;
    }
}
