/*
 * Parcelable value holding one long-poll event, which LongPollService sends to its clients as the
 * obj of a message. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, or every field after the first mismatch is read wrongly. toVKApiMessage turns the
 * event into an SDK message and picks the sender and any pin or unpin action from flags and
 * attachments. equals compares all twelve fields.
 */
package com.welvevik.vkfree.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiMessageAction;
import com.vk.sdk.util.VKUtil;

import java.util.HashMap;

import api.VkSession;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Update implements Parcelable {

	public int type;
	public int messageId;
	public long flags;
	public long mask;
	public int peerId;
	public int fromId;
	public long timestamp;
	public String subject;
	/**
	 * Named string values; toVKApiMessage reads "from", "source_act" and "source_message".
	 */
	public HashMap<String, String> attachments = new HashMap<String, String>();
	public int platform;
	public String text;
	public int randomId;

	public Update() {

	}

	public VKApiMessage toVKApiMessage() {
		VKApiMessage msg = new VKApiMessage();
		msg.text = text;
		msg.text_unwrap = VKUtil.unwrapMentions(text);
		msg.id = messageId;
		msg.out = true;
		msg.peer_id = peerId;
		// flag 2 marks an outgoing message
		if ((flags & 2L) == 2L) {
			msg.from_id = Integer.parseInt(VkSession.getInstance().getActiveUserId());
		} else {
			// For incoming messages the sender comes from the "from" attachment; without one,
			// peerId is used, and a value that fails to parse leaves from_id at its default.
			String fromId = attachments.get("from");
			if (fromId != null) {
				try {
					msg.from_id = Integer.parseInt(fromId);
				} catch (Exception ignored) {
				}
			} else {
				msg.from_id = peerId;
			}
			msg.out = false;
		}
		msg.date = timestamp;
		msg.random_id = randomId;

		final String sourceAct = attachments.get("source_act");
		// Only the pin and unpin values produce an action; any other source_act value is ignored.
		if (TextUtils.equals(sourceAct, "chat_pin_message") || TextUtils.equals(sourceAct, "chat_unpin_message")) {
			VKApiMessageAction action = new VKApiMessageAction();
			action.type = sourceAct;
			action.message = attachments.get("source_message");
			msg.action = action;
		}

		try {
			// Mirrors the converted fields into a JSON object; a JSONException leaves the fields
			// filled up to that point.
			msg.fields = new JSONObject();
			msg.fields.put("text", msg.text);
			msg.fields.put("id", msg.id);
			msg.fields.put("out", msg.out);
			msg.fields.put("peer_id", msg.peer_id);
			msg.fields.put("from_id", msg.from_id);
			msg.fields.put("date", msg.date);
			msg.fields.put("random_id", msg.random_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		} else if (o.getClass() != getClass()) {
			return false;
		}

		Update rhs = (Update) o;

		return new EqualsBuilder()
				.append(type, rhs.type)
				.append(messageId, rhs.messageId)
				.append(flags, rhs.flags)
				.append(mask, rhs.mask)
				.append(peerId, rhs.peerId)
				.append(fromId, rhs.fromId)
				.append(timestamp, rhs.timestamp)
				.append(subject, rhs.subject)
				.append(text, rhs.text)
				.append(platform, rhs.platform)
				.append(attachments, rhs.attachments)
				.append(randomId, rhs.randomId)
				.build();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type=").append(type).append(", ");
		sb.append("messageId=").append(messageId).append(", ");
		sb.append("flags=").append(flags).append(", ");
		sb.append("mask=").append(mask).append(", ");
		sb.append("peerId=").append(peerId).append(", ");
		sb.append("fromId=").append(fromId).append(", ");
		sb.append("timestamp=").append(timestamp).append(", ");
		sb.append("subject=").append(subject).append(", ");
		sb.append("mAttachments=").append(attachments).append(", ");
		sb.append("platform=").append(platform).append(", ");
		sb.append("text=").append(text).append(", ");
		sb.append("randomId=").append(randomId);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(messageId);
		out.writeLong(this.flags);
		out.writeLong(mask);
		out.writeInt(peerId);
		out.writeInt(fromId);
		out.writeLong(timestamp);
		out.writeString(subject);
		out.writeString(text);
		out.writeInt(platform);
		// Written after platform and before randomId; the constructor reads them back in this
		// order.
		out.writeMap(attachments);
		out.writeInt(randomId);
	}

	public static Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
		public Update createFromParcel(Parcel in) {
			return new Update(in);
		}

		public Update[] newArray(int size) {
			return new Update[size];
		}
	};

	public Update(Parcel in) {
		type = in.readInt();
		messageId = in.readInt();
		flags = in.readLong();
		mask = in.readLong();
		peerId = in.readInt();
		fromId = in.readInt();
		timestamp = in.readLong();
		subject = in.readString();
		text = in.readString();
		platform = in.readInt();
		// Fills the HashMap created by the field initializer, using the String class loader for
		// its keys and values.
		in.readMap(attachments, String.class.getClassLoader());
		randomId = in.readInt();
	}
}
