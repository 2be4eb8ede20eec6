package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models parsed from VK's JSON. The default {@link #parse(JSONObject)} keeps the object in
 * {@link #fields} and fills each public field named like a key of it (see {@link ParseUtils#fillFields}).
 * A model is parcelled as its class and its JSON, and read back by parsing.
 */
public abstract class VKApiModel implements Parcelable {
    /** The JSON this model was parsed from. */
    public JSONObject fields;

    public VKApiModel parse(JSONObject response) throws JSONException {
        fields = response;
        ParseUtils.fillFields(this, response);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(fields != null ? fields.toString() : "{}");
    }

    public static final Parcelable.Creator<VKApiModel> CREATOR = new Parcelable.Creator<VKApiModel>() {
        @Override
        public VKApiModel createFromParcel(Parcel source) {
            try {
                VKApiModel model = (VKApiModel) Class.forName(source.readString()).newInstance();
                return model.parse(new JSONObject(source.readString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public VKApiModel[] newArray(int size) {
            return new VKApiModel[size];
        }
    };
}
