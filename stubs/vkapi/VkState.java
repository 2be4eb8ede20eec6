/*
 * Stand-in for the data behind VK's API server: one in-memory state of users, friends and requests, communities,
 * posts, comments, likes, messages, albums, photos, videos, docs, polls, topics, stories, market items, bookmarks and
 * notifications, read from the data file state.json beside this class. Each table is a list of VK-shaped JSON
 * objects; keys starting with "_" are the server's own (password, token, members...) and are never answered.
 * The shared rules the methods use live here: finding items, {count, items} pages, extended profiles/groups,
 * likes, comments and the computed fields of each object.
 */
package vkapi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call's form parameters arrive through Req, list methods cut their answers with page, out
 * adds the fields that depend on the viewer to each stored row, and withOwners gathers the
 * profiles and groups an extended answer names.
 */
class VkState {
    static final int CHAT = 2000000000;
    final Map<String, List<JSONObject>> db = new HashMap<>();
    /** method name -> captcha sid that its next call must answer (set by {@link #askCaptcha}) */
    final Map<String, String> captcha = new HashMap<>();
    /** the server's own address (https://127.0.0.1:port/), for upload and file URLs */
    String root = "";

    /** An API error as VK answers it: error_code, error_msg and extra fields (captcha_sid, captcha_img). */
    static class ApiError extends Exception {
        final int code;
        final JSONObject extra = new JSONObject();

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: the signed-in user and the form parameters. */
    static class Req {
        final int me;
        final Map<String, String> p;

        Req(int me, Map<String, String> p) {
            this.me = me;
            this.p = p;
        }

        String s(String k) {
            return p.get(k);
        }

        String s(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        String need(String k) throws ApiError {
            String v = p.get(k);
            if (v == null || v.isEmpty()) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: " + k + " is undefined");
            }
            return v;
        }

        int i(String k, int def) throws ApiError {
            String v = p.get(k);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: " + k + " not integer");
            }
        }

        int i0(String k) {
            try {
                return i(k, 0);
            } catch (ApiError e) {
                return 0;
            }
        }

        int i(String k) throws ApiError {
            need(k);
            return i(k, 0);
        }

        /** the owner named by owner_id, else -group_id, else the signed-in user */
        int owner() throws ApiError {
            int g = i("group_id", 0);
            return i("owner_id", g != 0 ? -Math.abs(g) : me);
        }

        boolean ext() {
            return "1".equals(p.get("extended"));
        }

        List<Integer> ids(String k) throws ApiError {
            List<Integer> out = new ArrayList<>();
            for (String v : s(k, "").split(",")) {
                if (!v.trim().isEmpty()) {
                    try {
                        out.add(Integer.parseInt(v.trim()));
                    } catch (NumberFormatException e) {
                        throw new ApiError(100, "One of the parameters specified was missing or invalid: " + k);
                    }
                }
            }
            return out;
        }
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    void load(File file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = data.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                t(name).add(rows.getJSONObject(i));
            }
        }
    }

    /** Makes the next call of the method answer error 14 until it is retried with this sid and key. */
    public synchronized void askCaptcha(String method, String key) {
        captcha.put(method, "sid" + now() + "_" + key);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    static ApiError missing(String what) {
        return err(100, "One of the parameters specified was missing or invalid: " + what + " not found");
    }

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) {
            a.put(x);
        }
        return a;
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optInt(i));
        }
        return out;
    }

    static boolean has(JSONArray a, int v) {
        return ints(a).contains(v);
    }

    static void remove(JSONArray a, int v) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optInt(i) == v) {
                a.remove(i);
            }
        }
    }

    static JSONArray ja(JSONObject o, String k) throws JSONException {
        if (!o.has(k)) {
            o.put(k, new JSONArray());
        }
        return o.getJSONArray(k);
    }

    List<JSONObject> t(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : t(table)) {
            if (test.test(x)) {
                out.add(x);
            }
        }
        return out;
    }

    JSONObject first(String table, Predicate<JSONObject> test) {
        List<JSONObject> l = where(table, test);
        return l.isEmpty() ? null : l.get(0);
    }

    /** the item of a table by owner and id, or error 100 */
    JSONObject item(String table, int owner, int id) throws ApiError {
        JSONObject x = first(table, o -> o.optInt("owner_id") == owner && o.optInt("id") == id);
        if (x == null) {
            throw missing(table + " " + owner + "_" + id);
        }
        return x;
    }

    /**
     * Ids come from one counter per table, taken across all owners, whereas VK's API numbers wall
     * posts separately on each wall.
     */
    int newId(String table) {
        int max = 0;
        for (JSONObject x : t(table)) {
            max = Math.max(max, x.optInt("id"));
        }
        return max + 1;
    }

    JSONObject add(String table, JSONObject x) throws JSONException {
        if (!x.has("id")) {
            x.put("id", newId(table));
        }
        t(table).add(x);
        return x;
    }

    JSONObject user(int id) throws ApiError {
        JSONObject u = first("users", x -> x.optInt("id") == id);
        if (u == null) {
            throw err(113, "Invalid user id");
        }
        return u;
    }

    JSONObject group(int id) throws ApiError {
        JSONObject g = first("groups", x -> x.optInt("id") == Math.abs(id));
        if (g == null) {
            throw err(100, "One of the parameters specified was missing or invalid: group_id is invalid");
        }
        return g;
    }

    boolean isFriend(int a, int b) {
        return first("friends", f -> f.optInt("user_id") == a && f.optInt("friend_id") == b
                || f.optInt("user_id") == b && f.optInt("friend_id") == a) != null;
    }

    JSONObject request(int from, int to) {
        return first("requests", q -> q.optInt("from_id") == from && q.optInt("user_id") == to);
    }

    List<Integer> friends(int id) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject f : t("friends")) {
            if (f.optInt("user_id") == id) {
                out.add(f.optInt("friend_id"));
            } else if (f.optInt("friend_id") == id) {
                out.add(f.optInt("user_id"));
            }
        }
        return out;
    }

    boolean isMember(JSONObject g, int user) {
        return has(g.optJSONArray("_members"), user);
    }

    boolean isAdmin(int owner, int user) throws ApiError {
        return owner > 0 ? owner == user : has(group(owner).optJSONArray("_admins"), user);
    }

    /** error 15 unless the user may change what the owner holds (own page or a community admin) */
    void mayEdit(int owner, int authorId, int me) throws ApiError {
        if (authorId != me && !isAdmin(owner, me)) {
            throw err(15, "Access denied");
        }
    }

    /** error 18 for a deleted user, 30 for a private profile, 15 for a closed community the viewer is not in */
    void canSee(int owner, int me) throws ApiError {
        if (owner > 0) {
            JSONObject u = user(owner);
            if (u.has("deactivated")) {
                throw err(18, "User was deleted or banned");
            } else if (u.optBoolean("is_closed") && owner != me && !isFriend(owner, me)) {
                throw err(30, "This profile is private");
            }
        } else if (owner < 0 && group(owner).optInt("is_closed") > 0 && !isMember(group(owner), me)) {
            throw err(15, "Access denied: this community is closed");
        }
    }

    boolean fave(int me, String type, int owner, int id) {
        return first("fave", f -> f.optInt("user_id") == me && type.equals(f.optString("type"))
                && f.optInt("owner_id") == owner && f.optInt("id") == id) != null;
    }

    static JSONObject pub(JSONObject x) throws JSONException {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = x.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) {
                o.put(k, x.get(k));
            }
        }
        return o;
    }

    JSONObject likes(String type, int owner, int id, int me) throws JSONException {
        List<JSONObject> l = where("likes", x -> type.equals(x.optString("type")) && x.optInt("owner_id") == owner
                && x.optInt("item_id") == id);
        boolean mine = false;
        for (JSONObject x : l) {
            mine |= x.optInt("user_id") == me;
        }
        return o("count", l.size(), "user_likes", mine ? 1 : 0, "can_like", mine ? 0 : 1, "can_publish", 1);
    }

    List<JSONObject> comments(String type, int owner, int item) {
        return where("comments", c -> type.equals(c.optString("type")) && c.optInt("owner_id") == owner
                && c.optInt("item_id") == item);
    }

    static String likeType(String commentType) {
        return "post".equals(commentType) ? "comment" : commentType + "_comment";
    }

    /** The answer form of a stored object: its public fields and those VK computes for the viewer. */
    JSONObject out(String table, JSONObject x, int me) throws Exception {
        JSONObject o = pub(x);
        int owner = x.optInt("owner_id"), id = x.optInt("id");
        switch (table) {
            case "users":
                o.put("friend_status", isFriend(id, me) ? 3 : request(id, me) != null ? 2 : request(me, id) != null ? 1 : 0);
                o.put("is_friend", isFriend(id, me) ? 1 : 0);
                // This is fixed at 1 for every user in this stub, whereas VK's API derives
                // can_write_private_message from the user's privacy settings.
                o.put("can_write_private_message", 1);
                o.put("can_access_closed", !x.optBoolean("is_closed") || id == me || isFriend(id, me));
                o.put("blacklisted_by_me", first("blacklist", b -> b.optInt("user_id") == me && b.optInt("owner_id") == id) != null ? 1 : 0);
                o.put("is_favorite", fave(me, "user", id, id) ? 1 : 0);
                break;
            case "groups":
                o.put("members_count", ints(x.optJSONArray("_members")).size());
                o.put("is_member", isMember(x, me) ? 1 : 0);
                o.put("is_admin", has(x.optJSONArray("_admins"), me) ? 1 : 0);
                // These permission flags are fixed at 1 for every community and viewer in this
                // stub, unlike VK's API, which sets them from the community's settings and the
                // viewer's role.
                o.put("can_post", 1).put("can_message", 1).put("can_create_topic", 1).put("can_upload_doc", 1);
                o.put("can_upload_video", 1);
                o.put("is_favorite", fave(me, "group", -id, id) ? 1 : 0);
                for (int size : new int[]{50, 100, 200}) {
                    o.put("photo_" + size, x.optString("photo_" + size, "https://vk.com/images/community_" + size + ".png"));
                }
                break;
            case "posts":
                o.put("post_type", o.optString("post_type", "post")).put("is_pinned", x.optInt("is_pinned"));
                o.put("likes", likes("post", owner, id, me));
                o.put("comments", o("count", comments("post", owner, id).size(), "can_post", 1));
                // user_reposted is fixed at 0 here even when the viewer has reposted the post,
                // unlike VK's API, which answers 1 in that case; only the count is computed, from
                // stored copies.
                o.put("reposts", o("count", where("posts", p -> p.has("_copy") && p.optString("_copy").equals(owner + "_" + id)).size(),
                        "user_reposted", 0));
                o.put("views", o("count", x.optInt("_views", 1)));
                boolean mine = x.optInt("from_id") == me || isAdmin(owner, me);
                o.put("can_delete", mine ? 1 : 0).put("can_edit", mine ? 1 : 0).put("can_pin", isAdmin(owner, me) ? 1 : 0);
                o.put("is_favorite", fave(me, "post", owner, id));
                if (x.has("_copy")) {
                    String[] c = x.getString("_copy").split("_");
                    JSONObject orig = first("posts", p -> p.optInt("owner_id") == Integer.parseInt(c[0]) && p.optInt("id") == Integer.parseInt(c[1]));
                    o.put("copy_history", orig == null ? new JSONArray() : new JSONArray().put(pub(orig)));
                }
                break;
            case "comments":
                o.put("post_id", x.optInt("item_id"));
                o.put("likes", likes(likeType(x.optString("type")), owner, id, me));
                List<JSONObject> replies = where("comments", c -> c.optInt("_parent") == id && c.optInt("owner_id") == owner);
                o.put("thread", o("count", replies.size(), "items", outAll("comments", replies.subList(0, Math.min(3, replies.size())), me), "can_post", true));
                o.put("parents_stack", x.has("_parent") ? new JSONArray().put(x.optInt("_parent")) : new JSONArray());
                break;
            case "photos":
                o.put("likes", likes("photo", owner, id, me)).put("comments", o("count", comments("photo", owner, id).size()));
                // The reposts count of a photo is fixed at 0 in this stub, while VK's API reports
                // how often the photo was shared.
                o.put("can_comment", 1).put("reposts", o("count", 0));
                break;
            case "videos":
                o.put("likes", likes("video", owner, id, me)).put("comments", comments("video", owner, id).size());
                o.put("can_comment", 1).put("can_add", 1).put("is_favorite", fave(me, "video", owner, id));
                if (x.has("_file")) { // a file of the state's files/ folder, which the server serves as it does uploads
                    o.put("files", o("mp4_720", root + "files/" + x.getString("_file")));
                }
                break;
            case "market":
                o.put("likes", likes("market", owner, id, me)).put("is_favorite", fave(me, "product", owner, id));
                break;
            case "albums":
                o.put("size", where("photos", p -> p.optInt("owner_id") == owner && p.optInt("album_id") == id).size());
                o.put("can_upload", isAdmin(owner, me) ? 1 : 0);
                break;
            case "topics":
                List<JSONObject> c = comments("topic", owner, id);
                o.put("comments", c.size());
                if (!c.isEmpty()) {
                    o.put("first_comment", c.get(0).optString("text")).put("last_comment", c.get(c.size() - 1).optString("text"));
                }
                break;
            case "messages":
                o.put("peer_id", peerOf(x, me)).put("out", x.optInt("from_id") == me ? 1 : 0);
                // conversation_message_id reuses the stored message id here, whereas VK's API
                // gives it a separate number counted within each conversation.
                o.put("conversation_message_id", id).put("important", has(x.optJSONArray("_important"), me));
                if (!o.has("attachments")) {
                    o.put("attachments", new JSONArray());
                }
                JSONArray fwd = new JSONArray();
                for (int f : ints(x.optJSONArray("_fwd"))) {
                    fwd.put(out("messages", first("messages", y -> y.optInt("id") == f), me));
                }
                o.put("fwd_messages", fwd);
                break;
            case "polls":
                JSONArray answers = new JSONArray();
                List<Integer> mineA = new ArrayList<>();
                Set<Integer> voters = new LinkedHashSet<>();
                for (int i = 0; i < x.getJSONArray("answers").length(); i++) {
                    JSONObject a = pub(x.getJSONArray("answers").getJSONObject(i));
                    int votes = 0;
                    for (JSONObject v : votes(x)) {
                        if (v.optInt("answer_id") == a.optInt("id")) {
                            votes++;
                            voters.add(v.optInt("user_id"));
                            if (v.optInt("user_id") == me) {
                                mineA.add(a.optInt("id"));
                            }
                        }
                    }
                    answers.put(a.put("votes", votes));
                }
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject a = answers.getJSONObject(i);
                    a.put("rate", voters.isEmpty() ? 0 : 100.0 * a.getInt("votes") / voters.size());
                }
                o.put("answers", answers).put("votes", voters.size()).put("answer_ids", arr(mineA));
                o.put("can_vote", mineA.isEmpty()).put("can_edit", x.optInt("author_id") == me);
                break;
            default:
        }
        return o;
    }

    List<JSONObject> votes(JSONObject poll) {
        return where("votes", v -> v.optInt("poll_id") == poll.optInt("id") && v.optInt("owner_id") == poll.optInt("owner_id"));
    }

    /** {key: value} of each item, for finding the owners of an id list */
    static JSONArray only(List<JSONObject> items, String key) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject x : items) {
            a.put(o(key, x.opt(key)));
        }
        return a;
    }

    static JSONArray pubAll(List<?> items) throws JSONException {
        JSONArray a = new JSONArray();
        for (Object x : items) {
            a.put(x instanceof JSONObject ? pub((JSONObject) x) : x);
        }
        return a;
    }

    JSONArray outAll(String table, Collection<JSONObject> items, int me) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject x : items) {
            a.put(out(table, x, me));
        }
        return a;
    }

    /** {count, items} of one page (offset, count) of the list, each item in its answer form */
    JSONObject page(String table, List<JSONObject> all, Req r, int defCount) throws Exception {
        int off = Math.max(0, r.i("offset", 0)), n = r.i("count", defCount);
        List<JSONObject> sub = all.subList(Math.min(off, all.size()), Math.min(all.size(), off + Math.max(0, n)));
        JSONArray items = table == null ? pubAll(sub) : table.startsWith("#") ? new JSONArray() : outAll(table, sub, r.me);
        for (int i = 0; table != null && table.startsWith("#") && i < sub.size(); i++) {
            items.put(sub.get(i).optInt(table.substring(1)));
        }
        JSONObject res = o("count", all.size(), "items", items);
        return r.ext() ? withOwners(res, r.me, table != null && table.startsWith("#") ? only(sub, table.substring(1)) : null) : res;
    }

    JSONObject page(String table, List<JSONObject> all, Req r) throws Exception {
        return page(table, all, r, 20);
    }

    JSONArray users(Collection<Integer> ids, int me) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            JSONObject u = first("users", x -> x.optInt("id") == id);
            if (u != null) {
                a.put(out("users", u, me));
            }
        }
        return a;
    }

    List<JSONObject> usersOf(Collection<Integer> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (int id : ids) {
            JSONObject u = first("users", x -> x.optInt("id") == id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    private static final List<String> OWNER_KEYS = Arrays.asList("from_id", "owner_id", "source_id", "user_id",
            "member_id", "invited_by", "created_by", "updated_by", "admin_id", "peer_id", "signer_id");

    private static void owners(Object v, Set<Integer> ids) throws JSONException {
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                owners(((JSONArray) v).get(i), ids);
            }
        } else if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object x = o.get(k);
                if (OWNER_KEYS.contains(k) && x instanceof Number && Math.abs(((Number) x).intValue()) < CHAT) {
                    ids.add(((Number) x).intValue());
                } else if (!"profiles".equals(k) && !"groups".equals(k)) {
                    owners(x, ids);
                }
            }
        }
    }

    /** adds the profiles and groups that the answer names (extended=1) */
    JSONObject withOwners(JSONObject res, int me, Object... also) throws Exception {
        Set<Integer> ids = new LinkedHashSet<>();
        owners(res, ids);
        for (Object x : also) {
            owners(x, ids);
        }
        List<Integer> us = new ArrayList<>(), gs = new ArrayList<>();
        for (int id : ids) {
            (id > 0 ? us : gs).add(Math.abs(id));
        }
        JSONArray groups = new JSONArray();
        for (int g : gs) {
            JSONObject x = first("groups", y -> y.optInt("id") == g);
            if (x != null) {
                groups.put(out("groups", x, me));
            }
        }
        return res.put("profiles", users(us, me)).put("groups", groups);
    }

    /** the peer of a message as the viewer sees it: a chat, the other user, or a community */
    static int peerOf(JSONObject m, int me) {
        int to = m.optInt("_to");
        return to > CHAT || to < 0 || m.optInt("from_id") == me ? to : m.optInt("from_id");
    }

    boolean sees(JSONObject m, int me) {
        if (has(m.optJSONArray("_deleted"), me)) {
            return false;
        }
        int to = m.optInt("_to");
        if (to > CHAT) {
            JSONObject chat = first("chats", c -> c.optInt("id") == to - CHAT);
            return chat != null && has(chat.optJSONArray("members"), me);
        }
        return m.optInt("from_id") == me || to == me;
    }
}
