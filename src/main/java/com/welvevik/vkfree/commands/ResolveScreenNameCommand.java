/*
 * Resolves a VK screen name to an object type and numeric id. It calls the utils resolveScreenName
 * API through MessageText.executeRequest and parses the JSON reply into a parcelable ScreenName.
 * call() returns null when the reply is not a JSONObject or lacks the expected fields, and it logs
 * JSON errors under code 1024 instead of throwing them. ScreenName writes type and then objectId
 * to a parcel, and its Parcel constructor, which CREATOR uses, reads them back in that same order.
 */
package com.welvevik.vkfree.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.AppLog;
import app.util.MessageText;

import app.vk.task.ChainedTask;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ResolveScreenNameCommand extends ChainedTask<ResolveScreenNameCommand.ScreenName> {

    /** Screen name to resolve. */
    private String screenName;

    public ResolveScreenNameCommand(String name) {
        super();
        screenName = name;
    }

    @Override
    public ScreenName call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("screen_name", screenName);
        Object response = MessageText.executeRequest(VKApi.utils().resolveScreenName(params));
        if (response != null && response instanceof JSONObject) {
            try {
                JSONObject vkResp = (JSONObject) response;
                ScreenName result = new ScreenName();
                // The payload sits under the top-level "response" key. If a key is missing or has
                // the wrong type, getJSONObject, getString or getInt throws JSONException, which
                // the catch below logs.
                JSONObject resp = vkResp.getJSONObject("response");
                result.type = resp.getString("type");
                result.objectId = resp.getInt("object_id");
                return result;
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        // Reached when the response is not a JSONObject or after a logged parse error.
        return null;
    }

    public static class ScreenName implements Parcelable {

        // Type of object returned
        public String type;

        // ID of object requested by screen_name
        public int objectId;

        public ScreenName() {
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Exact class comparison, so a subclass instance never equals a plain ScreenName.
            if (obj.getClass() != getClass()) {
                return false;
            }

            ScreenName rhs = (ScreenName) obj;
            return
                    new EqualsBuilder()
                            .append(this.type, rhs.type)
                            .append(this.objectId, rhs.objectId)
                            .isEquals();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeInt(objectId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads fields in the order writeToParcel wrote them, type first and then objectId;
         * changing one order without the other corrupts the object.
         */
        public ScreenName(Parcel source) {
            type = source.readString();
            objectId = source.readInt();
        }

        public static Parcelable.Creator<ScreenName> CREATOR = new Parcelable.Creator<ScreenName>() {
            @Override
            public ScreenName createFromParcel(Parcel source) {
                return new ScreenName(source);
            }

            @Override
            public ScreenName[] newArray(int size) {
                return new ScreenName[size];
            }
        };
    }
}
