/*
 * Collects counters, user counters, lists and push settings, each parsed from its own nested JSON
 * object, into one parcelable model. parse creates a child only when its key holds a JSON object.
 * A missing part therefore stays null, or keeps an earlier value when the same instance is parsed
 * again. writeToParcel and the Parcel constructor use the order counters, lists, push_settings,
 * user_counters. This differs from the declaration order but is the same in both methods.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiInfo extends VKApiModel implements Parcelable {

	/**
	 * The two fields share a type and are read from the separate keys "counters" and
	 * "user_counters".
	 */
	public VKApiCounters counters, user_counters;
	public VKApiPushSettings push_settings;
	public VKListsArray lists;

	public VKApiInfo() {

    }

	/**
	 * Drops lists and both counter objects, but keeps push_settings.
	 */
	public void clear() {
		lists = null;
		counters = null;
		user_counters = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor too.
        dest.writeParcelable(this.counters, flags);
        dest.writeParcelable(this.lists, flags);
        dest.writeParcelable(this.push_settings, flags);
        dest.writeParcelable(this.user_counters, flags);
	}

	public VKApiInfo(Parcel in) {
        this.counters = in.readParcelable(VKApiCounters.class.getClassLoader());
        this.lists = in.readParcelable(VKListsArray.class.getClassLoader());
        this.push_settings = in.readParcelable(VKApiPushSettings.class.getClassLoader());
        this.user_counters = in.readParcelable(VKApiCounters.class.getClassLoader());
	}

	@Override
	public VKApiInfo parse(JSONObject from) throws JSONException {
		super.parse(from);
		fields = from;
		// optJSONObject returns null when the key is absent or its value is not an object, and
		// that skips the child.
		JSONObject countersObject = from.optJSONObject("counters");
		if (countersObject != null) {
			counters = new VKApiCounters();
			counters.parse(countersObject);
		}
		JSONObject user_countersObject = from.optJSONObject("user_counters");
		if (user_countersObject != null) {
			user_counters = new VKApiCounters();
			user_counters.parse(user_countersObject);
		}
		JSONObject listsObject = from.optJSONObject("lists");
		if (listsObject != null) {
			lists = new VKListsArray();
			// lists is parsed from an object, not from an array.
			lists.parse(listsObject);
		}
		JSONObject push_settingsObject = from.optJSONObject("push_settings");
		if (push_settingsObject != null) {
			push_settings = new VKApiPushSettings();
			push_settings.parse(push_settingsObject);
		}
		return this;
	}

	public static Parcelable.Creator<VKApiInfo> CREATOR = new Parcelable.Creator<VKApiInfo>() {
		@Override
		public VKApiInfo createFromParcel(Parcel source) {
			return new VKApiInfo(source);
		}

		@Override
		public VKApiInfo[] newArray(int size) {
			return new VKApiInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
