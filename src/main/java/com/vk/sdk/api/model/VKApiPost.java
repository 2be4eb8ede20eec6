/*
 * Parses a wall post or newsfeed item. parse lets fillFields set the plain fields, then supplies
 * source_id and post_id when missing and unwraps mentions. It also takes counts and flags from the
 * views, comments, reposts and likes objects, parses ad data, and maps the item kind to an index.
 * The getters build "owner_post" id strings from these fields, and toAttachmentString prefixes the
 * id with "wall".
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A wall post (wall.get, newsfeed items, copy_history).
 */
public class VKApiPost extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public int from_id;
    public int source_id;
    public int post_id;
    public long date;
    public String text;
    public String text_unwrap;
    public int to_id;
    public int signer_id;
    public String type;
    public String post_type;
    public boolean can_delete;
    public boolean can_post_comment;
    public boolean can_publish;
    public boolean user_reposted;
    public boolean friends_only;
    public boolean can_edit;
    public boolean can_pin;
    public boolean is_pinned;
    public boolean is_favorite;
    public int views_count;
    public int comments_count;
    public int likes_count;
    public boolean user_likes;
    public int reposts_count;
    public VKApiGeo geo;
    /** Comments shown with the post: "comments" {count, items}. */
    public VKCommentArray comments;
    public VKAttachments attachments = new VKAttachments();
    public VKPostArray copy_history;
    public VKPhotoArray photos;
    /** Advertising data of an ad post, or null. */
    public VKApiAdInfo adInfo;
    /** The kind of item, as an index of KINDS: 0 post, 1 photo, 2 note, 3 topic, 4 video, 5 reply, 6 copy. */
    private int postType;
    /**
     * The order fixes the numbers returned by getPostType; changing it renumbers every kind.
     */
    private static final java.util.List<String> KINDS = java.util.Arrays.asList("post", "photo", "note", "topic", "video", "reply", "copy");

    @Override
    public VKApiPost parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        if (source_id == 0) {
            // When source_id is missing, owner_id -5 gives -5. With owner_id 0, the author from_id
            // is used instead.
            source_id = owner_id != 0 ? owner_id : from_id;
        }
        if (post_id == 0) {
            // When only id was given, post_id takes it, so getPostId and getStringId work for both
            // shapes.
            post_id = id;
        }
        text_unwrap = com.vk.sdk.util.VKUtil.unwrapMentions(text);
        JSONObject counter = from.optJSONObject("views");
        // views_count is 0 when no views object is present.
        views_count = counter != null ? counter.optInt("count") : 0;
        counter = from.optJSONObject("comments");
        comments_count = counter != null ? counter.optInt("count") : 0;
        // can_post_comment keeps its earlier value when there is no comments object.
        if (counter != null) {
            can_post_comment = ParseUtils.parseBoolean(counter, "can_post");
        }
        counter = from.optJSONObject("reposts");
        if (counter != null) {
            reposts_count = counter.optInt("count");
            user_reposted = ParseUtils.parseBoolean(counter, "user_reposted");
        }
        counter = from.optJSONObject("likes");
        if (counter != null) {
            likes_count = counter.optInt("count");
            user_likes = ParseUtils.parseBoolean(counter, "user_likes");
            can_publish = ParseUtils.parseBoolean(counter, "can_publish");
        }
        if (from.has("ads")) {
            try {
                // A JSONException here leaves adInfo null, so isAd reports an ordinary post.
                adInfo = VKApiAdInfo.parse(from);
            } catch (org.json.JSONException ignored) {
            }
        }
        // A plain post, or one with no type, uses post_type as its kind; otherwise type names it.
        String kind = type == null || "post".equals(type) ? post_type : type;
        // Both photo feed kinds fold into "photo". For example, "wall_photo" gives 1, and a kind
        // not in KINDS gives -1.
        postType = KINDS.indexOf("wall_photo".equals(kind) || "photo_tag".equals(kind) ? "photo" : kind);
        // Postponed and suggested posts are posts; -1 is left for feed items of a kind the app
        // does not show.
        if (postType < 0 && (type == null || "post".equals(type))) {
            // postponed and suggested posts are posts; -1 is left for feed items of a kind the app does not show
            postType = 0;
        }
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "wall";
    }

    public int getSourceId() {
        // Falls back to owner_id, though parse has normally set source_id already.
        return source_id != 0 ? source_id : owner_id;
    }

    public int getPostId() {
        return post_id;
    }

    public int getPostType() {
        return postType;
    }

    public boolean isAd() {
        return adInfo != null;
    }

    public String getStringId() {
        // Example: source_id -5 and post_id 12 give "-5_12".
        return source_id + "_" + post_id;
    }

    public VKApiPost() {
    }

    public VKApiPost(JSONObject from) {
        parse(from);
    }

    /** The post a reply belongs to. */
    public String getStringReplyId() {
        // Uses owner_id rather than source_id, so it can differ from getStringId when the two ids
        // differ.
        return owner_id + "_" + post_id;
    }

    /** The post on the wall of to_id (notifications). */
    public String getStringToId() {
        // Joins to_id with id rather than post_id.
        return to_id + "_" + id;
    }

    @Override
    public String toAttachmentString() {
        // Example: the post above gives "wall-5_12".
        return "wall" + getStringId();
    }
}
