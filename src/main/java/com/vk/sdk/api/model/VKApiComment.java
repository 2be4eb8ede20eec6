/*
 * Parses a comment from JSON. parse keeps the object and lets ParseUtils.fillFields set the plain
 * fields. It then derives the rest by hand: the text with mentions unwrapped, the stack of parent
 * ids, a nested thread of replies, and the like count and flag from the "likes" object. hasThread
 * and hasParent read those derived parts.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A comment (wall.getComments and the like).
 */
public class VKApiComment extends VKApiModel implements Identifiable {
    public int id;
    public int from_id;
    public int owner_id;
    public long date;
    public String text;
    public String text_unwrap;
    public int reply_to_user;
    public int reply_to_comment;
    public boolean deleted;
    /** The number of likes ("likes": {"count", "user_likes"}). */
    public int likes;
    public boolean user_likes;
    public VKAttachments attachments;
    public VKCommentArray thread;
    /** Ids of the comments this one answers, from "parents_stack". */
    public int[] mParentsStack;
    public boolean mIsDummyLoadMoreItem;

    @Override
    public VKApiComment parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // This runs after fillFields because it needs text to be set already.
        text_unwrap = com.vk.sdk.util.VKUtil.unwrapMentions(text);
        mParentsStack = ParseUtils.parseIntArray(from.optJSONArray("parents_stack"));
        JSONObject threadJson = from.optJSONObject("thread");
        if (threadJson != null) {
            // A new array is built on each parse. thread stays null when the key is missing, and
            // hasThread treats that as no replies.
            thread = new VKCommentArray();
            thread.fill(threadJson, VKApiComment.class);
        }
        JSONObject likesJson = from.optJSONObject("likes");
        if (likesJson != null) {
            likes = likesJson.optInt("count");
            user_likes = ParseUtils.parseBoolean(likesJson, "user_likes");
        }
        return this;
    }

    public boolean hasThread() {
        return thread != null && !thread.isEmpty();
    }

    public boolean hasParent() {
        return mParentsStack != null && mParentsStack.length > 0;
    }

    @Override
    public int getId() {
        return id;
    }
}
