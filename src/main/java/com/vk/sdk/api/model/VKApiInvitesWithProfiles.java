/*
 * Pairs invited communities with the user profiles sent alongside them. parse always builds
 * invites from the whole source object rather than from a sub-key. It builds profiles only when
 * "profiles" is present, so profiles can stay null. Parcel order is invites, then profiles, in
 * both writeToParcel and the Parcel constructor.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiInvitesWithProfiles extends VKApiModel implements Parcelable {
    public VKApiCommunityArray invites;
    public VKUsersArray profiles;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the constructor below.
        dest.writeParcelable(this.invites, flags);
        dest.writeParcelable(this.profiles, flags);
    }

    public VKApiInvitesWithProfiles() {
    }

    public VKApiInvitesWithProfiles(Parcel in) {
        this.invites = in.readParcelable(VKApiCommunityArray.class.getClassLoader());
        this.profiles = in.readParcelable(VKUsersArray.class.getClassLoader());
    }

    public static Parcelable.Creator<VKApiInvitesWithProfiles> CREATOR = new Parcelable.Creator<VKApiInvitesWithProfiles>() {
        @Override
        public VKApiInvitesWithProfiles createFromParcel(Parcel source) {
            return new VKApiInvitesWithProfiles(source);
        }

        @Override
        public VKApiInvitesWithProfiles[] newArray(int size) {
            return new VKApiInvitesWithProfiles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public VKApiInvitesWithProfiles parse(JSONObject source) throws JSONException {
        super.parse(source);
        // invites is replaced on every call and parsed from the entire response object.
        invites = new VKApiCommunityArray();
        invites.parse(source);

        if (source.has("profiles")) {
            profiles = new VKUsersArray();
            // Each profile entry is built with VKApiUserFull as its element type.
            profiles.fill(source.optJSONArray("profiles"), new VKList.ReflectParser<>(VKApiUserFull.class));
        }
        return this;
    }
}
