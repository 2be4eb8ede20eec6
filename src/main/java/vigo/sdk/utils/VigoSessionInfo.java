/*
 * Carries three strings through a Parcel to the survey screen. The with* setters fill configId,
 * sessionId and sessionData from the content id, the user id and the type code. The Creator reads
 * them back in the order writeToParcel wrote them.
 */
package vigo.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** The session a quality survey answers for: its service id, user id and content-type code, passed to the survey screen. */
public class VigoSessionInfo implements Parcelable {
    public String configId = "";
    public String sessionId = "";
    public String sessionData = "";

    public VigoSessionInfo() {
    }

    public VigoSessionInfo withContentId(String contentId) {
        configId = contentId;
        return this;
    }

    public VigoSessionInfo withUserId(String userId) {
        sessionId = userId;
        return this;
    }

    public VigoSessionInfo withTypeCode(String typeCode) {
        sessionData = typeCode;
        return this;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(configId);
        dest.writeString(sessionId);
        dest.writeString(sessionData);
    }

    public static final Creator<VigoSessionInfo> CREATOR = new Creator<VigoSessionInfo>() {
        @Override
        public VigoSessionInfo createFromParcel(Parcel in) {
            // Must read in the same order as writeToParcel: configId, then sessionId, then
            // sessionData. Any other order swaps the fields.
            return new VigoSessionInfo().withContentId(in.readString()).withUserId(in.readString()).withTypeCode(in.readString());
        }

        @Override
        public VigoSessionInfo[] newArray(int size) {
            return new VigoSessionInfo[size];
        }
    };
}
