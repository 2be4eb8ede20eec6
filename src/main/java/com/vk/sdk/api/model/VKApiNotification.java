/*
 * Parses one notification. parse lets fillFields set type and date, then uses type to decide what
 * the "parent" and "feedback" objects are. It parses each into the matching field and leaves the
 * others null. The parent becomes a comment, photo, video, topic or post. The feedback becomes a
 * list of user ids, a post or a comment.
 */
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A notification (execute.getNotifications): its parent (p_*) and feedback (f_*) objects.
 */
public class VKApiNotification extends VKApiModel {
    public String type;
    public long date;
    public VKApiPost p_post;
    public VKApiComment p_comment;
    public VKApiPhoto p_photo;
    public VKApiVideo p_video;
    public VKApiTopic p_topic;
    public VKApiPost f_post;
    public VKApiComment f_comment;
    public int[] f_users;

    @Override
    public VKApiNotification parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // as notifications.get gives them: "parent" is what was liked, commented or copied, "feedback" who or what answered
        JSONObject parent = from.optJSONObject("parent");
        // Both blocks need type; without it, neither parent nor feedback is read.
        if (parent != null && type != null) {
            // The order of the tests matters. For example, "like_comment_photo" matches here first
            // and becomes a comment instead of a photo. Any type not matched below, such as
            // "like_post", falls through to the post branch.
            if (type.matches("like_comment.*|reply_comment.*")) {
                p_comment = new VKApiComment().parse(parent);
            } else if (type.endsWith("_photo")) {
                p_photo = new VKApiPhoto().parse(parent);
            } else if (type.endsWith("_video")) {
                p_video = new VKApiVideo().parse(parent);
            } else if (type.equals("reply_topic")) {
                p_topic = new VKApiTopic().parse(parent);
            } else {
                p_post = new VKApiPost().parse(parent);
            }
        }
        JSONObject feedback = from.optJSONObject("feedback");
        if (feedback != null && type != null) {
            // Likes, copies, follows and accepted friend requests carry only who acted, so only
            // the authors' ids are kept.
            if (type.matches("like_.*|copy_.*|follow|friend_accepted")) {
                JSONArray items = feedback.optJSONArray("items");
                // Example: an items array of three entries gives three from_ids. A missing items
                // array gives an empty array rather than null.
                f_users = new int[items != null ? items.length() : 0];
                for (int i = 0; i < f_users.length; i++) {
                    f_users[i] = items.optJSONObject(i).optInt("from_id");
                }
            } else if (type.matches("mention|wall|wall_publish")) {
                f_post = new VKApiPost().parse(feedback);
            } else {
                // Any other type, such as a comment reply, reads the feedback as a comment.
                f_comment = new VKApiComment().parse(feedback);
            }
        }
        return this;
    }

    public VKApiNotification() {
    }

    public VKApiNotification(JSONObject from) {
        parse(from);
    }
}
