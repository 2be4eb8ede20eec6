/*
 * Stand-in for VK's API methods (API v5.131) and for the execute.* procedures of the app's VK application: a table
 * from wire name to handler, each answering from and changing the one state of VkState, in VK's answer shapes.
 */
package vkapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class VkMethods extends VkState {
    final Map<String, Handler> m = new HashMap<>();

    VkMethods() {
        users();
        friends();
        wall();
        comments();
        likes();
        groups();
        messages();
        media();
        fave();
        stories();
        account();
        board();
        news();
        polls();
        misc();
        execute();
    }

    /** the answer {"response": ...} or {"error": ...} of one call */
    synchronized JSONObject call(String method, Map<String, String> p) throws Exception {
        try {
            Handler h = m.get(method);
            if (h == null) {
                throw err(3, "Unknown method passed");
            }
            String token = p.get("access_token");
            JSONObject u = token == null ? null : first("users", x -> token.equals(x.optString("_token")));
            if (u == null) {
                throw err(5, "User authorization failed: invalid access_token (4).");
            }
            String sid = captcha.get(method);
            if (sid != null) {
                // The sid is accepted here only when captcha_sid repeats it and it ends in an
                // underscore followed by captcha_key, unlike VK, which checks the key against the
                // text drawn in the captcha image.
                if (!sid.equals(p.get("captcha_sid")) || !sid.endsWith("_" + p.get("captcha_key"))) {
                    ApiError e = err(14, "Captcha needed");
                    e.extra.put("captcha_sid", sid).put("captcha_img", root + "captcha.jpg?sid=" + sid);
                    throw e;
                }
                captcha.remove(method);
            }
            Req r = new Req(u.getInt("id"), p);
            if (PRIVATE.contains(method)) {
                canSee(r.i("owner_id", r.i("user_id", r.s("group_id") != null ? -Math.abs(r.i("group_id")) : r.me)), r.me);
            }
            try {
                return o("response", h.run(r));
            } catch (RuntimeException | org.json.JSONException e) {
                e.printStackTrace();
                throw err(10, "Internal server error: " + e);
            }
        } catch (ApiError e) {
            JSONArray params = new JSONArray().put(o("key", "method", "value", method));
            for (Map.Entry<String, String> x : p.entrySet()) {
                if (!x.getKey().equals("access_token")) {
                    params.put(o("key", x.getKey(), "value", x.getValue()));
                }
            }
            JSONObject error = o("error_code", e.code, "error_msg", e.getMessage(), "request_params", params);
            for (java.util.Iterator<String> it = e.extra.keys(); it.hasNext(); ) {
                String k = it.next();
                error.put(k, e.extra.get(k));
            }
            return o("error", error);
        }
    }

    /** the methods that show what a private profile or a closed community hides */
    static final Set<String> PRIVATE = Set.of("wall.get", "wall.search", "execute.getWallPosts", "friends.get", "groups.get", "video.get",
            "video.getAlbums", "notes.get", "board.getTopics", "execute.getPhotosFullNewSaved");

    static Comparator<JSONObject> byDate() {
        return (a, b) -> Integer.compare(b.optInt("date"), a.optInt("date")) != 0
                ? Integer.compare(b.optInt("date"), a.optInt("date")) : Integer.compare(b.optInt("id"), a.optInt("id"));
    }

    /** "owner_id", "id" pairs of a list like "1_2,-3_4_key" */
    static List<int[]> pairs(String list) {
        List<int[]> out = new ArrayList<>();
        for (String s : list == null ? new String[0] : list.split(",")) {
            String[] p = s.trim().replaceAll("^[a-z]+", "").split("_");
            if (p.length >= 2) {
                out.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])});
            }
        }
        return out;
    }

    List<JSONObject> byPairs(String table, String list) {
        List<JSONObject> out = new ArrayList<>();
        for (int[] p : pairs(list)) {
            JSONObject x = first(table, o -> o.optInt("owner_id") == p[0] && o.optInt("id") == p[1]);
            if (x != null) {
                out.add(x);
            }
        }
        return out;
    }

    void users() {
        m.put("users.get", r -> users(r.s("user_ids") == null ? List.of(r.me) : resolve(r.s("user_ids")), r.me));
        m.put("users.getFollowers", r -> {
            int id = r.i("user_id", r.me);
            return page("users", usersOf(ints(arr(where("requests", q -> q.optInt("user_id") == id)), "from_id")), r, 100);
        });
        m.put("users.search", r -> {
            String q = r.s("q", "").toLowerCase();
            int sex = r.i("sex", 0), city = r.i("city", 0), from = r.i0("age_from"), to = r.i0("age_to");
            return page("users", where("users", u -> (u.optString("first_name") + " " + u.optString("last_name")).toLowerCase().contains(q)
                    && (sex == 0 || u.optInt("sex") == sex) && (city == 0 || u.optJSONObject("city") != null && u.optJSONObject("city").optInt("id") == city)
                    && (from + to == 0 || age(u) >= from && age(u) >= 0 && (to == 0 || age(u) <= to))
                    && (r.i0("online") == 0 || u.optInt("online") == 1) && u.optInt("id") != r.me && !u.has("deactivated")), r);
        });
        m.put("users.report", r -> {
            user(r.i("user_id"));
            return 1;
        });
        m.put("status.set", r -> {
            (r.s("group_id") == null ? user(r.me) : group(r.i("group_id"))).put("status", r.s("text", ""));
            return 1;
        });
    }

    /** years since a full bdate (d.m.yyyy), -1 without the year */
    static int age(JSONObject u) {
        String[] d = u.optString("bdate").split("\\.");
        return d.length < 3 ? -1 : java.time.Period.between(java.time.LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]),
                Integer.parseInt(d[0])), java.time.LocalDate.now()).getYears();
    }

    List<Integer> ints(JSONArray rows, String key) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.optJSONObject(i).optInt(key));
        }
        return out;
    }

    /** user ids or screen names to ids */
    List<Integer> resolve(String list) {
        List<Integer> out = new ArrayList<>();
        for (String s : list.split(",")) {
            JSONObject u = first("users", x -> s.trim().equals(x.optString("screen_name")) || s.trim().equals(String.valueOf(x.optInt("id"))));
            if (u != null) {
                out.add(u.optInt("id"));
            }
        }
        return out;
    }

    void friends() {
        m.put("friends.get", r -> {
            List<JSONObject> l = usersOf(friends(r.i("user_id", r.me)));
            if ("hints".equals(r.s("order"))) {
                l.sort(Comparator.comparing(u -> u.optString("first_name")));
            }
            return r.s("fields") == null ? page("#id", l, r, 5000) : page("users", l, r, 5000);
        });
        m.put("friends.add", r -> {
            int id = r.i("user_id");
            user(id);
            if (isFriend(id, r.me)) {
                throw err(174, "Cannot add user himself as friend");
            }
            JSONObject in = request(id, r.me);
            if (in != null) {
                t("requests").remove(in);
                t("friends").add(o("user_id", r.me, "friend_id", id));
                return 2;
            }
            if (request(r.me, id) == null) {
                t("requests").add(o("from_id", r.me, "user_id", id, "message", r.s("text", ""), "date", now()));
            }
            return 1;
        });
        m.put("friends.delete", r -> {
            int id = r.i("user_id");
            JSONObject res = o("success", 1);
            if (isFriend(id, r.me)) {
                t("friends").removeIf(f -> f.optInt("user_id") + f.optInt("friend_id") == id + r.me && (f.optInt("user_id") == id || f.optInt("user_id") == r.me));
                t("requests").add(o("from_id", id, "user_id", r.me, "message", "", "date", now()));
                return res.put("friend_deleted", 1);
            }
            if (t("requests").remove(request(r.me, id))) {
                return res.put("out_request_deleted", 1);
            }
            if (t("requests").remove(request(id, r.me))) {
                return res.put("in_request_deleted", 1);
            }
            throw missing("friend " + id);
        });
    }

    List<JSONObject> wallOf(int owner, String filter) {
        // suggested and postponed posts are listed by their own filters only
        List<JSONObject> l = where("posts", p -> p.optInt("owner_id") == owner
                && Map.of("suggests", "suggest", "postponed", "postpone").getOrDefault(filter, "post").equals(p.optString("post_type", "post"))
                && (!"owner".equals(filter) || p.optInt("from_id") == owner) && (!"others".equals(filter) || p.optInt("from_id") != owner));
        l.sort(byDate());
        l.sort((a, b) -> b.optInt("is_pinned") - a.optInt("is_pinned"));
        return l;
    }

    void wall() {
        m.put("wall.get", r -> page("posts", wallOf(r.owner(), r.s("filter", "all")), r));
        m.put("wall.search", r -> {
            String q = r.s("query", "").toLowerCase();
            int owner = r.owner();
            return page("posts", where("posts", p -> p.optInt("owner_id") == owner && p.optString("text").toLowerCase().contains(q)
                    && (r.i0("owners_only") == 0 || p.optInt("from_id") == owner)), r);
        });
        Handler byId = r -> {
            JSONArray items = outAll("posts", byPairs("posts", r.s("posts")), r.me);
            return r.ext() ? withOwners(o("items", items), r.me) : items;
        };
        m.put("wall.getById", byId);
        m.put("wall.getPostsById", byId);
        m.put("wall.post", r -> {
            int owner = r.owner();
            if (r.s("post_id") != null) {
                JSONObject p = item("posts", owner, r.i("post_id"));
                mayEdit(owner, p.optInt("from_id"), r.me);
                p.put("post_type", "post").put("date", now());
                return o("post_id", p.getInt("id"));
            }
            if (owner < 0 && !isAdmin(owner, r.me) && group(owner).optBoolean("is_closed")) {
                throw err(214, "Access to adding post denied");
            }
            int publish = r.i("publish_date", 0);
            JSONObject p = add("posts", o("owner_id", owner, "from_id", owner < 0 && r.i0("from_group") == 1 ? owner : r.me,
                    "date", publish > now() ? publish : now(), "text", r.s("message", ""), "attachments", attachments(r.s("attachments")),
                    "post_type", publish > now() ? "postpone" : "post", "friends_only", r.i0("friends_only"), "geo", r.s("lat") == null ? null
                    : o("type", "point", "coordinates", o("latitude", Double.valueOf(r.s("lat")), "longitude", Double.valueOf(r.s("long"))))));
            return o("post_id", p.getInt("id"));
        });
        m.put("wall.edit", r -> {
            JSONObject p = item("posts", r.owner(), r.i("post_id"));
            mayEdit(r.owner(), p.optInt("from_id"), r.me);
            p.put("text", r.s("message", "")).put("attachments", attachments(r.s("attachments")));
            if (r.i("publish_date", 0) > 0) {
                p.put("date", r.i("publish_date"));
            }
            return o("post_id", p.getInt("id"));
        });
        m.put("wall.delete", r -> {
            JSONObject p = item("posts", r.owner(), r.i("post_id"));
            mayEdit(r.owner(), p.optInt("from_id"), r.me);
            t("posts").remove(p);
            return 1;
        });
        for (String pin : new String[]{"pin", "unpin"}) {
            m.put("wall." + pin, r -> {
                int owner = r.owner();
                JSONObject p = item("posts", owner, r.i("post_id"));
                mayEdit(owner, -1, r.me);
                for (JSONObject x : where("posts", x -> x.optInt("owner_id") == owner)) {
                    x.put("is_pinned", 0);
                }
                p.put("is_pinned", pin.equals("pin") ? 1 : 0);
                return 1;
            });
        }
        m.put("wall.repost", r -> {
            int[] src = pairs(r.need("object")).get(0);
            int owner = r.i("group_id", 0) != 0 ? -r.i("group_id") : r.me;
            if (!r.s("object").startsWith("wall")) {
                JSONObject p = add("posts", o("owner_id", owner, "from_id", owner, "date", now(), "text", r.s("message", ""),
                        "attachments", attachments(r.s("object"))));
                return o("success", 1, "post_id", p.getInt("id"), "reposts_count", 0, "likes_count", 0);
            }
            JSONObject orig = item("posts", src[0], src[1]);
            JSONObject p = add("posts", o("owner_id", owner, "from_id", owner, "date", now(), "text", r.s("message", ""),
                    "_copy", src[0] + "_" + src[1]));
            return o("success", 1, "post_id", p.getInt("id"), "reposts_count", out("posts", orig, r.me).getJSONObject("reposts").getInt("count"),
                    "likes_count", likes("post", src[0], src[1], r.me).getInt("count"));
        });
        for (String sub : new String[]{"subscribe", "unsubscribe"}) {
            m.put("wall." + sub, r -> {
                int owner = r.i("owner_id");
                t("wall_subs").removeIf(s -> s.optInt("user_id") == r.me && s.optInt("owner_id") == owner);
                if (sub.equals("subscribe")) {
                    t("wall_subs").add(o("user_id", r.me, "owner_id", owner));
                }
                return 1;
            });
        }
        for (String rep : new String[]{"wall.reportPost", "wall.reportComment", "photos.report", "photos.reportComment", "video.report",
                "video.reportComment"}) {
            m.put(rep, r -> {
                String table = rep.endsWith("Comment") ? "comments" : rep.startsWith("wall") ? "posts" : rep.startsWith("photos") ? "photos" : "videos";
                String key = rep.endsWith("Comment") ? "comment_id" : table.equals("posts") ? "post_id" : table.equals("photos") ? "photo_id" : "video_id";
                item(table, r.i("owner_id"), r.i(key));
                t("reports").add(o("method", rep, "owner_id", r.i("owner_id"), "item_id", r.i(key), "reason", r.i0("reason")));
                return 1;
            });
        }
    }

    JSONArray attachments(String list) throws Exception {
        JSONArray a = new JSONArray();
        for (String s : list == null ? new String[0] : list.split(",")) {
            String type = s.trim().replaceAll("[-0-9_].*$", "");
            String table = Map.of("photo", "photos", "video", "videos", "doc", "docs", "poll", "polls", "market", "market", "wall", "posts").get(type);
            List<JSONObject> x = table == null ? List.of() : byPairs(table, s);
            if (!x.isEmpty()) {
                a.put(attachment(type, x.get(0)));
            } else if (s.contains("://")) {
                a.put(o("type", "link", "link", o("url", s.trim(), "title", s.trim())));
            }
        }
        return a;
    }

    /** {type, <type>: object}; an audio message is a doc that VK gives as its own type */
    static JSONObject attachment(String type, JSONObject x) throws Exception {
        if (x.optBoolean("_audio")) {
            return o("type", "audio_message", "audio_message", o("id", x.getInt("id"), "owner_id", x.getInt("owner_id"), "duration", 1,
                    "link_mp3", x.getString("url"), "link_ogg", x.getString("url"), "waveform", new JSONArray()));
        }
        return o("type", type, type, pub(x));
    }

    /** comments on posts, photos, videos, topics and market items: the same rules under each group's names */
    void comments() {
        Object[][] kinds = {{"wall", "post", "post_id", "addComment"}, {"photos", "photo", "photo_id", "createComment"},
                {"video", "video", "video_id", "createComment"}, {"board", "topic", "topic_id", "addComment"},
                {"market", "market", "item_id", "createComment"}};
        for (Object[] k : kinds) {
            String g = (String) k[0], type = (String) k[1], key = (String) k[2];
            String table = Map.of("post", "posts", "photo", "photos", "video", "videos", "topic", "topics", "market", "market").get(type);
            m.put(g + "." + k[3], r -> {
                int owner = r.owner(), item = r.i(key);
                item(table, owner, item);
                String text = r.s("message", r.s("text", ""));
                if (text.isEmpty() && r.s("attachments") == null && r.s("sticker_id") == null) {
                    throw err(100, "One of the parameters specified was missing or invalid: message is undefined");
                }
                JSONObject c = add("comments", o("type", type, "owner_id", owner, "item_id", item, "date", now(), "text", text,
                        "from_id", r.i0("from_group") == 1 ? owner : r.me, "attachments", attachments(r.s("attachments"))));
                if (r.s("reply_to_comment") != null) {
                    JSONObject to = item("comments", owner, r.i("reply_to_comment"));
                    c.put("reply_to_comment", to.getInt("id")).put("reply_to_user", to.optInt("from_id"));
                    if (type.equals("post")) {
                        c.put("_parent", to.optInt("_parent", to.getInt("id")));
                    }
                }
                return g.equals("wall") ? o("comment_id", c.getInt("id"), "parents_stack", c.has("_parent") ? new JSONArray().put(c.getInt("_parent")) : new JSONArray()) : c.getInt("id");
            });
            if (g.equals("market")) {
                m.put("market.getComments", r -> commentsPage(type, r.owner(), r.i(key), r));
                continue;
            }
            m.put(g + ".editComment", r -> {
                JSONObject c = item("comments", r.owner(), r.i("comment_id"));
                mayEdit(r.owner(), c.optInt("from_id"), r.me);
                c.put("text", r.s("message", r.s("text", ""))).put("attachments", attachments(r.s("attachments")));
                return 1;
            });
            m.put(g + ".deleteComment", r -> {
                JSONObject c = item("comments", r.owner(), r.i("comment_id"));
                if (c.optInt("from_id") != r.me && !isAdmin(r.owner(), r.me) && r.owner() != r.me) {
                    throw err(15, "Access denied");
                }
                t("comments").remove(c);
                return 1;
            });
        }
        m.put("wall.getComments", r -> commentsPage("post", r.owner(), r.i("post_id"), r));
        m.put("wall.getComment", r -> {
            JSONObject c = item("comments", r.owner(), r.i("comment_id"));
            return withOwners(o("items", new JSONArray().put(out("comments", c, r.me))), r.me);
        });
    }

    JSONObject commentsPage(String type, int owner, int item, Req r) throws Exception {
        int thread = r.i("comment_id", 0);
        List<JSONObject> l = comments(type, owner, item);
        l.removeIf(c -> c.optInt("_parent") != thread);
        if ("desc".equals(r.s("sort"))) {
            Collections.reverse(l);
        }
        JSONObject res = page("comments", l, r, 20).put("current_level_count", l.size()).put("can_post", true);
        return withOwners(res, r.me);
    }

    static final Map<String, String> LIKE_TABLES = Map.of("post", "posts", "photo", "photos", "video", "videos", "market", "market",
            "note", "notes", "comment", "comments", "photo_comment", "comments", "video_comment", "comments", "topic_comment", "comments",
            "market_comment", "comments");

    void likes() {
        for (String op : new String[]{"add", "delete"}) {
            m.put("likes." + op, r -> {
                String type = r.need("type");
                int owner = r.owner(), id = r.i("item_id");
                if (!LIKE_TABLES.containsKey(type)) {
                    throw err(100, "One of the parameters specified was missing or invalid: type is invalid");
                }
                item(LIKE_TABLES.get(type), owner, id);
                t("likes").removeIf(l -> l.optInt("user_id") == r.me && type.equals(l.optString("type")) && l.optInt("owner_id") == owner && l.optInt("item_id") == id);
                if (op.equals("add")) {
                    t("likes").add(o("type", type, "owner_id", owner, "item_id", id, "user_id", r.me, "date", now()));
                }
                return o("likes", likes(type, owner, id, r.me).getInt("count"));
            });
        }
        m.put("likes.getList", r -> {
            String type = r.need("type");
            int owner = r.owner(), id = r.i("item_id");
            // filter "copies": those who shared it, the authors of the posts that copy it
            boolean copies = "copies".equals(r.s("filter"));
            List<Integer> ids = ints(arr(copies ? where("posts", p -> (owner + "_" + id).equals(p.optString("_copy")))
                    : where("likes", l -> type.equals(l.optString("type")) && l.optInt("owner_id") == owner
                    && l.optInt("item_id") == id && (r.i0("friends_only") == 0 || isFriend(l.optInt("user_id"), r.me)))), copies ? "from_id" : "user_id");
            List<JSONObject> us = usersOf(ids);
            return r.ext() || r.s("fields") != null ? page("users", us, r, 100) : page("#id", us, r, 100);
        });
    }

    void groups() {
        m.put("groups.get", r -> {
            int id = r.i("user_id", r.me);
            String f = r.s("filter", "");
            List<JSONObject> l = where("groups", g -> f.contains("admin") || f.contains("moder") || f.contains("editor")
                    ? has(g.optJSONArray("_admins"), id) : isMember(g, id));
            return r.ext() ? page("groups", l, r, 1000) : page("#id", l, r, 1000);
        });
        m.put("groups.getById", r -> {
            JSONArray a = new JSONArray();
            for (String s : r.s("group_ids", r.s("group_id", "")).split(",")) {
                JSONObject g = first("groups", x -> s.trim().equals(String.valueOf(x.optInt("id"))) || s.trim().equals(x.optString("screen_name")));
                if (g != null) {
                    a.put(out("groups", g, r.me));
                }
            }
            if (a.length() == 0) {
                throw err(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
            }
            return a;
        });
        m.put("groups.getMembers", r -> {
            JSONObject g = group(r.i("group_id"));
            List<Integer> ids = ints(g.optJSONArray("_members"));
            if ("friends".equals(r.s("filter"))) {
                ids.retainAll(friends(r.me));
            } else if ("managers".equals(r.s("filter"))) {
                ids = ints(g.optJSONArray("_admins"));
            }
            List<JSONObject> us = usersOf(ids);
            return r.s("fields") != null ? page("users", us, r, 1000) : page("#id", us, r, 1000);
        });
        m.put("groups.join", r -> {
            JSONObject g = group(r.i("group_id"));
            if (has(ja(g, "_banned"), r.me)) {
                throw err(15, "Access denied: you are in the community's blacklist");
            }
            if (!isMember(g, r.me)) {
                ja(g, "_members").put(r.me);
            }
            t("invites").removeIf(i -> i.optInt("user_id") == r.me && i.optInt("group_id") == g.optInt("id"));
            return 1;
        });
        m.put("groups.leave", r -> {
            JSONObject g = group(r.i("group_id"));
            remove(ja(g, "_members"), r.me);
            t("invites").removeIf(i -> i.optInt("user_id") == r.me && i.optInt("group_id") == g.optInt("id"));
            return 1;
        });
        m.put("groups.create", r -> {
            JSONObject g = add("groups", o("name", r.need("title"), "description", r.s("description", ""), "type",
                    "public".equals(r.s("type")) ? "page" : r.s("type", "group"), "is_closed", 0, "subtype", r.i0("subtype"),
                    "_members", new JSONArray().put(r.me), "_admins", new JSONArray().put(r.me)));
            g.put("screen_name", "club" + g.getInt("id"));
            return out("groups", g, r.me);
        });
        m.put("groups.edit", r -> {
            JSONObject g = admin(r);
            for (String k : new String[]{"title", "description", "website", "screen_name"}) {
                if (r.s(k) != null) {
                    g.put(k.equals("title") ? "name" : k, r.s(k));
                }
            }
            if (r.s("access") != null) {
                g.put("is_closed", r.i("access"));
            }
            return 1;
        });
        m.put("groups.getSettings", r -> {
            JSONObject g = admin(r);
            return o("title", g.optString("name"), "description", g.optString("description"), "address", g.optString("screen_name"),
                    "access", g.optInt("is_closed"), "website", g.optString("website"), "wall", 1, "topics", 1, "photos", 1,
                    "video", 1, "docs", 1, "market", g.has("market") ? g.get("market") : o("enabled", 0), "links", g.optJSONArray("links") == null ? new JSONArray() : g.optJSONArray("links"));
        });
        m.put("groups.deleteLink", r -> {
            JSONArray links = ja(admin(r), "links");
            for (int i = 0; i < links.length(); i++) {
                if (links.getJSONObject(i).optInt("id") == r.i("link_id")) {
                    links.remove(i);
                    return 1;
                }
            }
            throw missing("link");
        });
        m.put("groups.getBanned", r -> {
            JSONObject g = admin(r);
            List<JSONObject> l = where("bans", b -> b.optInt("group_id") == g.optInt("id"));
            JSONObject res = page(null, l, r, 20);
            JSONArray items = new JSONArray();
            for (JSONObject b : items(res)) {
                items.put(o("type", "profile", "profile", out("users", user(b.getInt("user_id")), r.me), "ban_info", b));
            }
            return res.put("items", items);
        });
        m.put("groups.banUser", r -> {
            JSONObject g = admin(r);
            int id = r.i("owner_id", r.i("user_id", 0));
            user(id);
            remove(ja(g, "_members"), id);
            ja(g, "_banned").put(id);
            t("bans").add(o("group_id", g.getInt("id"), "user_id", id, "admin_id", r.me, "date", now(), "reason", r.i0("reason"),
                    "comment", r.s("comment", ""), "end_date", r.i0("end_date"), "comment_visible", r.i0("comment_visible") == 1));
            return 1;
        });
        m.put("groups.unbanUser", r -> {
            JSONObject g = admin(r);
            int id = r.i("owner_id", r.i("user_id", 0));
            remove(ja(g, "_banned"), id);
            t("bans").removeIf(b -> b.optInt("group_id") == g.optInt("id") && b.optInt("user_id") == id);
            return 1;
        });
        m.put("groups.getInvites", r -> {
            JSONObject res = page(null, where("invites", i -> i.optInt("user_id") == r.me), r, 20);
            JSONArray items = new JSONArray();
            for (JSONObject i : items(res)) {
                items.put(out("groups", group(i.getInt("group_id")), r.me).put("invited_by", i.optInt("invited_by")));
            }
            return res.put("items", items);
        });
    }

    JSONObject admin(Req r) throws ApiError {
        JSONObject g = group(r.i("group_id"));
        if (!has(g.optJSONArray("_admins"), r.me)) {
            throw err(15, "Access denied: you are not an administrator of this community");
        }
        return g;
    }

    List<JSONObject> chatMessages(int peer, int me) {
        List<JSONObject> l = where("messages", x -> sees(x, me) && peerOf(x, me) == peer);
        l.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        return l;
    }

    JSONObject conversation(int peer, int me) throws Exception {
        List<JSONObject> l = chatMessages(peer, me);
        JSONObject read = first("reads", x -> x.optInt("user_id") == me && x.optInt("peer_id") == peer);
        int in = read == null ? 0 : read.optInt("in_read"), unread = 0, out = 0;
        for (JSONObject x : l) {
            unread += x.optInt("from_id") != me && x.optInt("id") > in ? 1 : 0;
        }
        for (JSONObject x : where("reads", x -> x.optInt("user_id") != me && (peer > CHAT ? x.optInt("peer_id") == peer
                : x.optInt("user_id") == peer && x.optInt("peer_id") == me))) {
            out = Math.max(out, x.optInt("in_read"));
        }
        String type = peer > CHAT ? "chat" : peer < 0 ? "group" : "user";
        JSONObject c = o("peer", o("id", peer, "type", type, "local_id", peer > CHAT ? peer - CHAT : Math.abs(peer)),
                "in_read", in, "out_read", out, "unread_count", unread, "last_message_id", l.isEmpty() ? 0 : l.get(0).optInt("id"),
                "can_write", o("allowed", true), "important", false);
        JSONObject silence = first("silence", x -> x.optInt("user_id") == me && x.optInt("peer_id") == peer);
        if (silence != null) {
            c.put("push_settings", o("disabled_until", silence.optInt("time"), "disabled_forever", silence.optInt("time") == -1, "no_sound", silence.optInt("sound") == 0));
        }
        if (peer > CHAT) {
            JSONObject chat = chat(peer - CHAT);
            JSONObject pinned = chat.has("_pinned") ? first("messages", x -> x.optInt("id") == chat.optInt("_pinned")) : null;
            c.put("chat_settings", o("title", chat.optString("title"), "members_count", chat.getJSONArray("members").length(),
                    "owner_id", chat.optInt("admin_id"), "state", has(chat.getJSONArray("members"), me) ? "in" : "left",
                    "active_ids", chat.getJSONArray("members"), "photo", chat.optJSONObject("photo") == null ? new JSONObject() : chat.optJSONObject("photo")));
            if (pinned != null) {
                c.getJSONObject("chat_settings").put("pinned_message", out("messages", pinned, me));
            }
        }
        return c;
    }

    JSONObject chat(int id) throws ApiError {
        JSONObject c = first("chats", x -> x.optInt("id") == id);
        if (c == null) {
            throw err(100, "One of the parameters specified was missing or invalid: chat_id is invalid");
        }
        return c;
    }

    /** a new message from me to the peer, with extra fields (action, random_id...), announced to the long poll */
    /** a chat as VK's chat object gives it */
    static JSONObject chatOut(JSONObject chat) throws Exception {
        JSONObject o = o("id", chat.getInt("id"), "type", "chat", "title", chat.optString("title"), "admin_id", chat.optInt("admin_id"),
                "users", chat.getJSONArray("members"));
        JSONObject photo = chat.optJSONObject("photo");
        for (java.util.Iterator<String> it = photo == null ? java.util.Collections.emptyIterator() : photo.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, photo.get(k));
        }
        return o;
    }

    JSONObject send(int me, int peer, String text, String attachments, JSONObject extra) throws Exception {
        if (peer > CHAT ? !has(chat(peer - CHAT).getJSONArray("members"), me) : peer > 0 && user(peer) == null) {
            throw err(917, "You don't have access to this chat");
        }
        if (peer > 0 && peer < CHAT && first("blacklist", b -> b.optInt("user_id") == peer && b.optInt("owner_id") == me) != null) {
            throw err(900, "Can't send messages for users from blacklist");
        }
        JSONObject msg = add("messages", o("date", now(), "from_id", me, "_to", peer, "text", text == null ? "" : text,
                "attachments", attachments(attachments)));
        for (java.util.Iterator<String> it = extra == null ? java.util.Collections.emptyIterator() : extra.keys(); it.hasNext(); ) {
            String k = it.next();
            msg.put(k, extra.get(k));
        }
        read(me, peer, msg.getInt("id"));
        event(msg, 4);
        return msg;
    }

    /** the users who see the messages of a peer */
    List<Integer> members(int from, int to) throws Exception {
        return to > CHAT ? ints(chat(to - CHAT).getJSONArray("members")) : to > 0 && to != from ? List.of(from, to) : List.of(from);
    }

    /** a long poll update (version 3) for each user who sees the message: 4 new, 5 edited, 2 deleted */
    void event(JSONObject msg, int code) throws Exception {
        for (int u : members(msg.optInt("from_id"), msg.optInt("_to"))) {
            int peer = peerOf(msg, u);
            JSONArray upd = new JSONArray().put(code).put(msg.getInt("id"));
            if (code == 2) {
                upd.put(128).put(peer);
            } else {
                upd.put(msg.optInt("from_id") == u ? 3 : 1).put(peer).put(msg.optInt("date")).put(msg.optString("text"))
                        .put(peer > CHAT ? o("title", "", "from", String.valueOf(msg.optInt("from_id"))) : new JSONObject())
                        .put(new JSONObject()).put(msg.optInt("random_id"));
            }
            lp(u, upd);
        }
    }

    int ts = 1;

    void lp(int user, JSONArray update) throws Exception {
        t("events").add(o("ts", ++ts, "user_id", user, "update", update));
        notifyAll();
    }

    /** read up to a message: 6 to the reader, 7 to the other side */
    void readEvents(int me, int peer, int upTo) throws Exception {
        read(me, peer, upTo);
        for (int u : members(me, peer)) {
            lp(u, new JSONArray().put(u == me ? 6 : 7).put(peer > CHAT ? peer : u == me ? peer : me).put(upTo));
        }
    }

    /** the long poll server's answer: the user's updates after ts, waiting up to wait seconds for one */
    synchronized JSONObject poll(Map<String, String> p) throws Exception {
        JSONObject u = first("users", x -> ("lp" + x.optInt("id")).equals(p.get("key")));
        int since = Integer.parseInt(p.getOrDefault("ts", "0"));
        if (u == null) {
            return o("failed", 2);
        } else if (since > ts) {
            return o("failed", 1, "ts", ts);
        }
        long end = System.currentTimeMillis() + 1000L * Math.min(90, Integer.parseInt(p.getOrDefault("wait", "25")));
        List<JSONObject> l;
        while ((l = where("events", e -> e.optInt("ts") > since && e.optInt("user_id") == u.optInt("id"))).isEmpty()
                && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        JSONArray updates = new JSONArray();
        for (JSONObject e : l) {
            updates.put(e.get("update"));
        }
        return o("ts", ts, "updates", updates);
    }

    void read(int me, int peer, int upTo) throws Exception {
        JSONObject read = first("reads", x -> x.optInt("user_id") == me && x.optInt("peer_id") == peer);
        if (read == null) {
            t("reads").add(read = o("user_id", me, "peer_id", peer, "in_read", 0));
        }
        read.put("in_read", Math.max(read.optInt("in_read"), upTo));
    }

    JSONObject message(int id, int me) throws ApiError {
        JSONObject x = first("messages", y -> y.optInt("id") == id && sees(y, me));
        if (x == null) {
            throw missing("message " + id);
        }
        return x;
    }

    void messages() {
        m.put("messages.getConversations", r -> {
            Set<Integer> peers = new java.util.LinkedHashSet<>();
            List<JSONObject> all = where("messages", x -> sees(x, r.me));
            all.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            for (JSONObject x : all) {
                peers.add(peerOf(x, r.me));
            }
            List<JSONObject> items = new ArrayList<>();
            int unread = 0;
            for (int p : peers) {
                JSONObject c = conversation(p, r.me);
                unread += c.getInt("unread_count") > 0 ? 1 : 0;
                if (!"unread".equals(r.s("filter")) || c.getInt("unread_count") > 0) {
                    items.add(o("conversation", c, "last_message", out("messages", chatMessages(p, r.me).get(0), r.me)));
                }
            }
            return page(null, items, r, 20).put("unread_count", unread);
        });
        m.put("messages.getById", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (int id : r.ids("message_ids")) {
                JSONObject x = first("messages", y -> y.optInt("id") == id && sees(y, r.me));
                if (x != null) {
                    l.add(x);
                }
            }
            return page("messages", l, r, 100);
        });
        m.put("messages.edit", r -> {
            JSONObject x = message(r.i("message_id"), r.me);
            if (x.optInt("from_id") != r.me) {
                throw err(909, "Can't edit this message, because it's a comment");
            }
            x.put("text", r.s("message", "")).put("update_time", now());
            if (r.s("attachments") != null) {
                x.put("attachments", attachments(r.s("attachments")));
            }
            event(x, 5);
            return 1;
        });
        m.put("messages.delete", r -> {
            JSONObject res = new JSONObject();
            for (int id : r.ids("message_ids")) {
                JSONObject x = message(id, r.me);
                if (r.i0("delete_for_all") == 1 && x.optInt("from_id") == r.me) {
                    t("messages").remove(x);
                    event(x, 2);
                } else {
                    ja(x, "_deleted").put(r.me);
                    lp(r.me, new JSONArray().put(2).put(id).put(128).put(peerOf(x, r.me)));
                }
                res.put(String.valueOf(id), 1);
            }
            return res;
        });
        Handler deleteConversation = r -> {
            int peer = r.i("peer_id", r.s("user_id") == null ? 0 : user(r.i("user_id")).getInt("id"));
            for (JSONObject x : chatMessages(peer, r.me)) {
                ja(x, "_deleted").put(r.me);
            }
            return o("last_deleted_id", 0);
        };
        m.put("messages.deleteConversation", deleteConversation);
        m.put("messages.deleteDialog", deleteConversation);
        m.put("messages.markAsRead", r -> {
            int peer = r.i("peer_id");
            List<JSONObject> l = chatMessages(peer, r.me);
            readEvents(r.me, peer, r.s("start_message_id") != null ? r.i("start_message_id") : l.isEmpty() ? 0 : l.get(0).getInt("id"));
            return 1;
        });
        m.put("messages.markAsImportant", r -> {
            JSONArray done = new JSONArray();
            for (int id : r.ids("message_ids")) {
                JSONObject x = message(id, r.me);
                remove(ja(x, "_important"), r.me);
                if (r.i0("important") == 1) {
                    ja(x, "_important").put(r.me);
                }
                done.put(id);
            }
            return done;
        });
        m.put("messages.pin", r -> {
            JSONObject x = message(r.i("message_id"), r.me);
            chat(r.i("peer_id") - CHAT).put("_pinned", x.getInt("id"));
            return out("messages", x, r.me);
        });
        m.put("messages.unpin", r -> {
            chat(r.i("peer_id") - CHAT).remove("_pinned");
            return 1;
        });
        m.put("messages.setActivity", r -> {
            int peer = r.i("peer_id");
            for (int u : members(r.me, peer)) {
                if (u != r.me) {
                    lp(u, peer > CHAT ? new JSONArray().put(62).put(r.me).put(peer - CHAT) : new JSONArray().put(61).put(r.me).put(1));
                }
            }
            return 1;
        });
        m.put("messages.getLongPollServer", r -> o("key", "lp" + r.me, "server", root.substring(8) + "lp", "ts", ts, "pts", ts));
        m.put("messages.createChat", r -> {
            JSONArray members = new JSONArray().put(r.me);
            for (int id : r.ids("user_ids")) {
                user(id);
                members.put(id);
            }
            JSONObject chat = add("chats", o("title", r.s("title", ""), "admin_id", r.me, "members", members));
            send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_create", "text", chat.getString("title"))));
            return chat.getInt("id");
        });
        for (String op : new String[]{"addChatUser", "removeChatUser"}) {
            m.put("messages." + op, r -> {
                JSONObject chat = chat(r.i("chat_id"));
                int id = r.i("user_id", r.i("member_id", 0));
                user(id);
                if (op.startsWith("add")) {
                    send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_invite_user", "member_id", id)));
                    chat.getJSONArray("members").put(id);
                } else {
                    if (id != r.me && chat.optInt("admin_id") != r.me) {
                        throw err(15, "Access denied: can't remove this user");
                    }
                    send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_kick_user", "member_id", id)));
                    remove(chat.getJSONArray("members"), id);
                }
                return 1;
            });
        }
        m.put("messages.editChat", r -> {
            JSONObject chat = chat(r.i("chat_id"));
            chat.put("title", r.need("title"));
            send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_title_update", "text", chat.getString("title"))));
            return 1;
        });
        m.put("messages.deleteChatPhoto", r -> {
            JSONObject chat = chat(r.i("chat_id"));
            chat.remove("photo");
            JSONObject msg = send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_photo_remove")));
            return o("message_id", msg.getInt("id"), "chat", chatOut(chat));
        });
        m.put("messages.setChatPhoto", r -> {
            JSONObject up = upload(r.need("file"));
            JSONObject chat = chat(up.getInt("chat_id"));
            chat.put("photo", o("photo_50", up.getString("url"), "photo_100", up.getString("url"), "photo_200", up.getString("url")));
            JSONObject msg = send(r.me, CHAT + chat.getInt("id"), "", null, o("action", o("type", "chat_photo_update")));
            return o("message_id", msg.getInt("id"), "chat", chatOut(chat));
        });
        m.put("messages.getConversationMembers", r -> {
            int peer = r.i("peer_id");
            List<JSONObject> items = new ArrayList<>();
            if (peer > CHAT) {
                JSONObject chat = chat(peer - CHAT);
                for (int id : ints(chat.getJSONArray("members"))) {
                    items.add(o("member_id", id, "invited_by", chat.optInt("admin_id"), "join_date", 0, "is_owner", id == chat.optInt("admin_id"),
                            "is_admin", id == chat.optInt("admin_id"), "can_kick", chat.optInt("admin_id") == r.me && id != r.me));
                }
            } else {
                items.add(o("member_id", r.me));
                items.add(o("member_id", peer));
            }
            return withOwners(page(null, items, r, 200), r.me);
        });
        m.put("messages.getHistoryAttachments", r -> {
            String type = r.s("media_type", "photo");
            JSONArray items = new JSONArray();
            for (JSONObject x : chatMessages(r.i("peer_id"), r.me)) {
                JSONArray a = x.optJSONArray("attachments");
                for (int i = 0; a != null && i < a.length(); i++) {
                    if (type.equals(a.getJSONObject(i).optString("type"))) {
                        items.put(o("message_id", x.getInt("id"), "from_id", x.optInt("from_id"), "attachment", a.get(i)));
                    }
                }
            }
            return o("items", items, "next_from", "");
        });
        m.put("execute.dialogStatsAttachment", r -> {
            List<JSONObject> all = chatMessages(r.i("peer_id"), r.me);
            JSONObject stats = o("messages", all.size());
            for (String type : new String[]{"photo", "video", "audio", "link", "doc", "gift", "market", "wall"}) {
                int count = 0;
                for (JSONObject x : all) {
                    JSONArray a = x.optJSONArray("attachments");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        count += type.equals(a.getJSONObject(i).optString("type")) ? 1 : 0;
                    }
                }
                stats.put(type.equals("gift") ? "gifts" : type, o("count", count));
            }
            return stats;
        });
        for (String op : new String[]{"allowMessagesFromGroup", "denyMessagesFromGroup"}) {
            m.put("messages." + op, r -> {
                int g = group(r.i("group_id")).getInt("id");
                t("msg_allowed").removeIf(x -> x.optInt("user_id") == r.me && x.optInt("group_id") == g);
                if (op.startsWith("allow")) {
                    t("msg_allowed").add(o("user_id", r.me, "group_id", g));
                }
                return 1;
            });
        }
    }

    /** the upload the file token of an upload server names */
    JSONObject upload(String file) throws ApiError {
        JSONObject up = first("uploads", u -> u.has("url") && file.contains(u.optString("file")));
        if (up == null) {
            throw err(121, "Invalid hash");
        }
        t("uploads").remove(up);
        return up;
    }

    /** the upload server's answer for a received file, as VK's upload servers give it for each kind */
    synchronized JSONObject received(int id, String name, int size) throws Exception {
        JSONObject up = first("uploads", u -> u.optInt("id") == id);
        if (up == null) {
            return o("error", "invalid upload");
        }
        String file = up.getString("file"), url = root + "files/" + file + "/" + name;
        up.put("url", url).put("name", name).put("size", size);
        switch (up.getString("kind")) {
            case "photo":
                String list = new JSONArray().put(o("photo", file)).toString();
                return o("server", 1, "photo", list, "photos_list", list, "hash", file, "aid", up.optInt("album_id"), "_file", file);
            case "doc":
                return o("file", file, "_file", file);
            case "chat":
                return o("response", file, "_file", file);
            case "story":
                return o("response", o("upload_result", file), "_file", file);
            default:
                t("uploads").remove(up);
                item("videos", up.getInt("owner_id"), up.getInt("video_id")).put("processing", 0).put("player", url).put("files", o("mp4_720", url));
                return o("video_id", up.getInt("video_id"), "owner_id", up.getInt("owner_id"), "size", size, "video_hash", file, "_file", file);
        }
    }

    JSONObject server(Req r, String kind, Object... extra) throws Exception {
        JSONObject up = add("uploads", o("kind", kind, "user_id", r.me, "owner_id", r.owner(), "album_id", r.i("album_id", 0),
                "chat_id", r.i("chat_id", 0), "type", r.s("type", "doc")));
        up.put("file", "f" + up.getInt("id") + Long.toHexString(System.nanoTime()));
        for (int i = 0; i < extra.length; i += 2) {
            up.put((String) extra[i], extra[i + 1]);
        }
        return o("upload_url", root + "upload/" + up.getInt("id"), "album_id", up.optInt("album_id"), "user_id", r.me);
    }

    JSONObject photo(JSONObject up, int owner, int album, String text) throws Exception {
        String url = up.getString("url");
        JSONArray sizes = new JSONArray();
        // Every size type here points at the one uploaded file and reports 604 by 604, unlike VK,
        // which gives each type its own scaled image and dimensions.
        for (String s : new String[]{"s", "m", "x"}) {
            sizes.put(o("type", s, "url", url, "width", 604, "height", 604));
        }
        JSONObject p = add("photos", o("owner_id", owner, "album_id", album, "user_id", up.optInt("user_id"), "date", now(),
                "text", text, "sizes", sizes, "photo_604", url, "width", 604, "height", 604));
        return p;
    }

    JSONObject album(Req r, int owner, int id) throws ApiError {
        JSONObject a = first("albums", x -> x.optInt("owner_id") == owner && x.optInt("id") == id);
        if (a == null) {
            throw missing("album " + id);
        }
        return a;
    }

    void media() {
        m.put("photos.getUploadServer", r -> {
            JSONObject a = album(r, r.owner(), r.i("album_id"));
            if (a.optInt("upload_by_admins_only") == 1 && !isAdmin(r.owner(), r.me) || r.owner() > 0 && r.owner() != r.me) {
                throw err(15, "Access denied");
            }
            return server(r, "photo");
        });
        m.put("photos.getWallUploadServer", r -> server(r, "photo", "album_id", -7));
        m.put("photos.getMessagesUploadServer", r -> server(r, "photo", "album_id", -3));
        m.put("photos.getOwnerPhotoUploadServer", r -> server(r, "photo", "album_id", -6));
        m.put("photos.getChatUploadServer", r -> {
            chat(r.i("chat_id"));
            return server(r, "chat");
        });
        Handler save = r -> {
            JSONObject up = upload(r.s("photos_list", r.s("photo", "")));
            return new JSONArray().put(out("photos", photo(up, up.getInt("owner_id"), up.getInt("album_id"), r.s("caption", "")), r.me));
        };
        for (String s : new String[]{"save", "saveWallPhoto", "saveMessagesPhoto"}) {
            m.put("photos." + s, save);
        }
        m.put("photos.saveOwnerPhoto", r -> {
            JSONObject up = upload(r.need("photo"));
            int owner = up.getInt("owner_id");
            JSONObject p = photo(up, owner, -6, "");
            JSONObject o = owner > 0 ? user(owner) : group(owner);
            for (String k : new String[]{"photo_50", "photo_100", "photo_200"}) {
                o.put(k, up.getString("url"));
            }
            JSONObject post = add("posts", o("owner_id", owner, "from_id", owner, "date", now(), "text", "",
                    "attachments", new JSONArray().put(o("type", "photo", "photo", pub(p)))));
            return o("photo_hash", up.getString("file"), "photo_src", up.getString("url"), "post_id", post.getInt("id"));
        });
        m.put("photos.createAlbum", r -> {
            int owner = r.i("group_id", 0) != 0 ? -r.i("group_id") : r.me;
            mayEdit(owner, -1, r.me);
            JSONObject a = add("albums", o("owner_id", owner, "title", r.need("title"), "description", r.s("description", ""),
                    "created", now(), "updated", now(), "upload_by_admins_only", r.i0("upload_by_admins_only"),
                    "comments_disabled", r.i0("comments_disabled"), "privacy_view", o("category", r.s("privacy_view", "all")),
                    "privacy_comment", o("category", r.s("privacy_comment", "all"))));
            return out("albums", a, r.me);
        });
        m.put("photos.editAlbum", r -> {
            JSONObject a = album(r, r.owner(), r.i("album_id"));
            mayEdit(r.owner(), -1, r.me);
            a.put("title", r.need("title")).put("updated", now());
            for (String k : new String[]{"description", "privacy_view", "privacy_comment"}) {
                if (r.s(k) != null) {
                    a.put(k, k.equals("description") ? r.s(k) : o("category", r.s(k)));
                }
            }
            for (String k : new String[]{"upload_by_admins_only", "comments_disabled"}) {
                a.put(k, r.i(k, a.optInt(k)));
            }
            return 1;
        });
        m.put("photos.deleteAlbum", r -> {
            int owner = r.i("group_id", 0) != 0 ? -r.i("group_id") : r.me;
            JSONObject a = album(r, owner, r.i("album_id"));
            mayEdit(owner, -1, r.me);
            t("albums").remove(a);
            t("photos").removeIf(p -> p.optInt("owner_id") == owner && p.optInt("album_id") == a.optInt("id"));
            return 1;
        });
        m.put("photos.delete", r -> {
            JSONObject p = item("photos", r.owner(), r.i("photo_id"));
            mayEdit(r.owner(), p.optInt("user_id"), r.me);
            t("photos").remove(p);
            return 1;
        });
        m.put("photos.edit", r -> {
            JSONObject p = item("photos", r.owner(), r.i("photo_id"));
            mayEdit(r.owner(), p.optInt("user_id"), r.me);
            p.put("text", r.s("caption", ""));
            return 1;
        });
        m.put("photos.getById", r -> outAll("photos", byPairs("photos", r.need("photos")), r.me));
        m.put("photos.get", r -> {
            String a = r.s("album_id", "0");
            int owner = r.owner(), album = a.matches("-?\\d+") ? Integer.parseInt(a) : Map.of("profile", -6, "wall", -7, "saved", -15).get(a);
            List<JSONObject> l = where("photos", p -> p.optInt("owner_id") == owner && p.optInt("album_id") == album);
            return page("photos", l, r, 50);
        });
        m.put("photos.makeCover", r -> {
            JSONObject p = item("photos", r.owner(), r.i("photo_id"));
            mayEdit(r.owner(), -1, r.me);
            album(r, r.owner(), r.i("album_id", p.optInt("album_id"))).put("thumb_id", p.getInt("id"));
            return 1;
        });
        m.put("photos.reorderPhotos", r -> {
            JSONObject p = item("photos", r.owner(), r.i("photo_id"));
            mayEdit(r.owner(), -1, r.me);
            JSONObject near = item("photos", r.owner(), r.i("before", r.i("after", 0)));
            t("photos").remove(p);
            t("photos").add(t("photos").indexOf(near) + (r.s("before") != null ? 0 : 1), p);
            return 1;
        });
        m.put("video.get", r -> {
            List<JSONObject> l;
            if (r.s("videos") != null) {
                l = byPairs("videos", r.s("videos"));
            } else {
                int owner = r.owner(), album = r.i("album_id", 0);
                l = where("videos", v -> v.optInt("owner_id") == owner || has(v.optJSONArray("_added"), owner));
                l.removeIf(v -> album != 0 && !has(v.optJSONArray("_albums"), album));
            }
            return page("videos", l, r, 100);
        });
        m.put("video.getAlbums", r -> {
            int owner = r.owner();
            List<JSONObject> l = where("video_albums", a -> a.optInt("owner_id") == owner);
            JSONObject res = page(null, l, r, 50);
            JSONArray items = res.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject a = pub(items.getJSONObject(i));
                items.put(i, a.put("count", where("videos", v -> has(v.optJSONArray("_albums"), a.optInt("id")) && v.optInt("owner_id") == owner).size()));
            }
            return res;
        });
        m.put("video.add", r -> {
            JSONObject v = item("videos", r.i("owner_id"), r.i("video_id"));
            int target = r.i("target_id", r.me);
            mayEdit(target, -1, r.me);
            if (!has(ja(v, "_added"), target)) {
                v.getJSONArray("_added").put(target);
            }
            return 1;
        });
        m.put("video.delete", r -> {
            JSONObject v = item("videos", r.owner(), r.i("video_id"));
            int target = r.i("target_id", r.me);
            if (has(v.optJSONArray("_added"), target)) {
                remove(v.getJSONArray("_added"), target);
            } else {
                mayEdit(v.optInt("owner_id"), -1, r.me);
                t("videos").remove(v);
            }
            return 1;
        });
        m.put("video.save", r -> {
            int owner = r.i("group_id", 0) != 0 ? -r.i("group_id") : r.me;
            JSONObject v = add("videos", o("owner_id", owner, "title", r.s("name", "Video"), "description", r.s("description", ""),
                    "date", now(), "duration", 0, "processing", 1, "access_key", "k" + now()));
            JSONObject s = server(r, "video", "video_id", v.getInt("id"), "owner_id", owner);
            return o("upload_url", s.get("upload_url"), "video_id", v.getInt("id"), "owner_id", owner, "title", v.get("title"),
                    "description", v.get("description"), "access_key", v.get("access_key"));
        });
        m.put("docs.get", r -> {
            int owner = r.owner();
            List<JSONObject> l = where("docs", d -> d.optInt("owner_id") == owner && !d.optBoolean("_audio"));
            l.sort(byDate());
            return page("docs", l, r, 50);
        });
        m.put("docs.add", r -> {
            JSONObject d = pub(item("docs", r.i("owner_id"), r.i("doc_id")));
            d.put("owner_id", r.me).put("id", newId("docs")).put("date", now());
            return add("docs", d).getInt("id");
        });
        m.put("docs.delete", r -> {
            JSONObject d = item("docs", r.owner(), r.i("doc_id"));
            mayEdit(r.owner(), -1, r.me);
            t("docs").remove(d);
            return 1;
        });
        for (String s : new String[]{"getWallUploadServer", "getMessagesUploadServer"}) {
            m.put("docs." + s, r -> server(r, "doc"));
        }
        m.put("docs.save", r -> {
            JSONObject up = upload(r.need("file"));
            String type = up.optString("type", "doc"), title = r.s("title", up.optString("name"));
            JSONObject d = add("docs", o("owner_id", up.getInt("owner_id"), "title", title, "size", up.optInt("size"),
                    "ext", title.contains(".") ? title.substring(title.lastIndexOf('.') + 1) : "", "url", up.getString("url"),
                    "date", now(), "type", type.equals("audio_message") ? 5 : 8));
            return attachment("doc", d.put("_audio", type.equals("audio_message")));
        });
        m.put("market.get", r -> {
            int owner = r.owner(), album = r.i("album_id", 0);
            return page("market", where("market", x -> x.optInt("owner_id") == owner && (album == 0 || has(x.optJSONArray("album_ids"), album))), r, 100);
        });
        m.put("notes.get", r -> {
            int owner = r.i("user_id", r.me);
            List<JSONObject> l = where("notes", n -> n.optInt("owner_id") == owner);
            l.sort(byDate());
            if (r.i0("sort") == 1) {
                Collections.reverse(l);
            }
            return page(null, l, r, 20);
        });
    }

    static final Map<String, String> FAVE = Map.of("post", "posts", "video", "videos", "product", "market", "user", "users", "group", "groups");

    void fave() {
        String[][] ops = {{"addPost", "post"}, {"addProduct", "product"}, {"addVideo", "video"}, {"addUser", "user"},
                {"addGroup", "group"}, {"removePost", "post"}, {"removeProduct", "product"}, {"removeVideo", "video"},
                {"removeUser", "user"}, {"removeGroup", "group"}, {"removePage", "page"},
                {"removeArticle", "article"}, {"removeLink", "link"}};
        for (String[] op : ops) {
            m.put("fave." + op[0], r -> {
                String type = op[1];
                int owner, id;
                if (type.equals("page")) {
                    type = r.s("group_id") != null ? "group" : "user";
                }
                if (type.equals("user")) {
                    owner = id = r.i("user_id");
                    user(id);
                } else if (type.equals("group")) {
                    id = r.i("group_id");
                    owner = -id;
                    group(id);
                } else if (type.equals("link")) {
                    owner = 0;
                    id = r.i("link_id");
                } else {
                    owner = r.i("owner_id");
                    id = r.i(type.equals("article") ? "article_id" : "id");
                    if (FAVE.containsKey(type)) {
                        item(FAVE.get(type), owner, id);
                    }
                }
                String ft = type;
                boolean had = t("fave").removeIf(f -> f.optInt("user_id") == r.me && ft.equals(f.optString("type")) && f.optInt("owner_id") == owner && f.optInt("id") == id);
                if (op[0].startsWith("add")) {
                    t("fave").add(o("user_id", r.me, "type", ft, "owner_id", owner, "id", id, "added_date", now()));
                } else if (!had) {
                    throw missing("bookmark");
                }
                return 1;
            });
        }
        m.put("fave.get", r -> {
            String type = r.s("item_type", "");
            List<JSONObject> l = where("fave", f -> f.optInt("user_id") == r.me && !f.optString("type").matches("user|group")
                    && (type.isEmpty() || type.equals(f.optString("type"))));
            l.sort((a, b) -> b.optInt("added_date") - a.optInt("added_date"));
            JSONObject res = page(null, l, r, 50);
            JSONArray items = new JSONArray();
            for (int i = 0; i < res.getJSONArray("items").length(); i++) {
                items.put(bookmark(res.getJSONArray("items").getJSONObject(i), r.me));
            }
            res.put("items", items);
            return r.ext() ? withOwners(res, r.me) : res;
        });
        m.put("fave.getPages", r -> {
            String type = r.s("type", "");
            List<JSONObject> l = where("fave", f -> f.optInt("user_id") == r.me && f.optString("type").matches(type.isEmpty() ? "user|group" : type.replaceAll("s$", "")));
            JSONObject res = page(null, l, r, 50);
            JSONArray items = new JSONArray();
            for (int i = 0; i < res.getJSONArray("items").length(); i++) {
                items.put(bookmark(res.getJSONArray("items").getJSONObject(i), r.me));
            }
            return res.put("items", items);
        });
        m.put("fave.getVideos", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : where("fave", f -> f.optInt("user_id") == r.me && "video".equals(f.optString("type")))) {
                l.addAll(byPairs("videos", f.optInt("owner_id") + "_" + f.optInt("id")));
            }
            return page("videos", l, r, 50);
        });
    }

    JSONObject bookmark(JSONObject f, int me) throws Exception {
        String type = f.optString("type");
        JSONObject b = o("type", type, "seen", true, "added_date", f.optInt("added_date"), "tags", new JSONArray());
        if (type.equals("link") || type.equals("article")) {
            return b.put(type, o("id", f.optInt("id"), "owner_id", f.optInt("owner_id"), "url", f.optString("url"), "title", f.optString("title", f.optString("url"))));
        }
        JSONObject x = first(FAVE.get(type), o -> (type.matches("user|group") || o.optInt("owner_id") == f.optInt("owner_id")) && o.optInt("id") == f.optInt("id"));
        return x == null ? b : b.put(type, out(FAVE.get(type), x, me));
    }

    List<JSONObject> storiesFor(int me, int owner) {
        List<Integer> banned = ints(arr(where("stories_banned", b -> b.optInt("user_id") == me)), "owner_id");
        List<Integer> from = friends(me);
        from.add(me);
        for (JSONObject g : where("groups", g -> isMember(g, me))) {
            from.add(-g.optInt("id"));
        }
        return where("stories", s -> (owner == 0 ? from.contains(s.optInt("owner_id")) && !banned.contains(s.optInt("owner_id")) : s.optInt("owner_id") == owner)
                && s.optInt("expires_at", Integer.MAX_VALUE) > now());
    }

    JSONObject story(JSONObject s, int me) throws Exception {
        return pub(s).put("can_see", 1).put("seen", has(s.optJSONArray("_viewers"), me) ? 1 : 0).put("can_comment", 1);
    }

    void stories() {
        m.put("stories.get", r -> {
            Map<Integer, JSONArray> by = new LinkedHashMap<>();
            List<JSONObject> l = storiesFor(r.me, r.i("owner_id", 0));
            l.sort(byDate());
            for (JSONObject s : l) {
                by.computeIfAbsent(s.optInt("owner_id"), k -> new JSONArray()).put(story(s, r.me));
            }
            JSONArray items = new JSONArray();
            for (JSONArray a : by.values()) {
                items.put(o("type", "stories", "stories", a));
            }
            JSONObject res = o("count", items.length(), "items", items);
            return r.ext() ? withOwners(res, r.me) : res;
        });
        m.put("stories.getById", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject s : byPairs("stories", r.need("stories"))) {
                if (s.optInt("owner_id") != r.me && !has(ja(s, "_viewers"), r.me)) {
                    s.getJSONArray("_viewers").put(r.me);
                }
                items.put(story(s, r.me));
            }
            JSONObject res = o("count", items.length(), "items", items);
            return r.ext() ? withOwners(res, r.me) : res;
        });
        m.put("stories.delete", r -> {
            JSONObject s = item("stories", r.owner(), r.i("story_id"));
            mayEdit(s.optInt("owner_id"), -1, r.me);
            t("stories").remove(s);
            return 1;
        });
        m.put("stories.getViewers", r -> {
            JSONObject s = item("stories", r.owner(), r.i("story_id"));
            mayEdit(s.optInt("owner_id"), -1, r.me);
            List<JSONObject> l = new ArrayList<>();
            for (int id : ints(s.optJSONArray("_viewers"))) {
                JSONObject v = o("user_id", id, "is_liked", false);
                l.add(r.ext() ? v.put("user", out("users", user(id), r.me)) : v);
            }
            return page(null, l, r, 100);
        });
        for (String op : new String[]{"banOwner", "unbanOwner"}) {
            m.put("stories." + op, r -> {
                for (int id : r.ids("owners_ids")) {
                    t("stories_banned").removeIf(b -> b.optInt("user_id") == r.me && b.optInt("owner_id") == id);
                    if (op.equals("banOwner")) {
                        t("stories_banned").add(o("user_id", r.me, "owner_id", id));
                    }
                }
                return 1;
            });
        }
        m.put("stories.getBanned", r -> {
            List<JSONObject> l = where("stories_banned", b -> b.optInt("user_id") == r.me);
            return page("#owner_id", l, r, 100);
        });
        m.put("stories.getPhotoUploadServer", r -> server(r, "story", "story_type", "photo"));
        m.put("stories.getVideoUploadServer", r -> server(r, "story", "story_type", "video"));
        m.put("stories.save", r -> {
            JSONArray items = new JSONArray();
            for (String file : r.need("upload_results").split(",")) {
                JSONObject up = upload(file);
                String type = up.getString("story_type");
                JSONObject media = type.equals("photo") ? photo(up, up.getInt("owner_id"), -5, "") : null;
                t("photos").remove(media);
                media = media != null ? pub(media)
                        : o("id", 0, "owner_id", up.getInt("owner_id"), "title", "", "duration", 1, "player", up.getString("url"),
                        "files", o("mp4_720", up.getString("url")));
                JSONObject s = add("stories", o("owner_id", up.getInt("owner_id"), "date", now(), "expires_at", now() + 86400,
                        "type", type, type, media, "_viewers", new JSONArray()));
                items.put(story(s, r.me));
            }
            return o("count", items.length(), "items", items);
        });
    }

    void account() {
        for (String op : new String[]{"banUser", "unbanUser"}) {
            m.put("account." + op, r -> {
                int id = r.i("owner_id", r.i("user_id", 0));
                user(id);
                t("blacklist").removeIf(b -> b.optInt("user_id") == r.me && b.optInt("owner_id") == id);
                if (op.equals("banUser")) {
                    t("blacklist").add(o("user_id", r.me, "owner_id", id));
                }
                return 1;
            });
        }
        m.put("account.getBanned", r -> {
            List<JSONObject> l = where("blacklist", b -> b.optInt("user_id") == r.me);
            return withOwners(page("#owner_id", l, r, 20), r.me, only(l, "owner_id"));
        });
        m.put("account.getPrivacySettings", r -> {
            JSONArray settings = new JSONArray();
            for (JSONObject s : where("privacy", s -> s.optInt("_user_id") == r.me)) {
                settings.put(pub(s).put("value", o("category", s.optString("_value", "all"))));
            }
            return o("settings", settings, "sections", new JSONArray().put(o("name", "page", "title", "My page"))
                    .put(o("name", "contacts", "title", "Contacting me")));
        });
        m.put("account.getProfileInfo", r -> pub(user(r.me)));
        m.put("account.registerDevice", r -> {
            String token = r.need("token");
            t("devices").removeIf(d -> token.equals(d.optString("token")));
            t("devices").add(o("user_id", r.me, "token", token, "settings", r.s("settings", "")));
            return 1;
        });
        m.put("account.unregisterDevice", r -> {
            String token = r.s("token", "");
            t("devices").removeIf(d -> d.optInt("user_id") == r.me && token.equals(d.optString("token")));
            return 1;
        });
        for (String op : new String[]{"setOnline", "setOffline"}) {
            m.put("account." + op, r -> {
                user(r.me).put("online", op.equals("setOnline") ? 1 : 0).put("last_seen", o("time", now(), "platform", 4));
                return 1;
            });
        }
        m.put("account.setSilenceMode", r -> {
            int peer = r.i("peer_id", r.i("chat_id", 0) == 0 ? 0 : CHAT + r.i("chat_id", 0));
            t("silence").removeIf(s -> s.optInt("user_id") == r.me && s.optInt("peer_id") == peer);
            if (r.i("time", 0) != 0 || r.i("sound", 1) == 0) {
                t("silence").add(o("user_id", r.me, "peer_id", peer, "time", r.i("time", 0), "sound", r.i("sound", 1)));
            }
            return 1;
        });
    }

    void board() {
        m.put("board.getTopics", r -> {
            int owner = -Math.abs(r.i("group_id"));
            group(owner);
            List<Integer> ids = r.ids("topic_ids");
            List<JSONObject> l = where("topics", x -> x.optInt("owner_id") == owner && (ids.isEmpty() || ids.contains(x.optInt("id"))));
            l.sort((a, b) -> b.optInt("is_fixed") != a.optInt("is_fixed") ? b.optInt("is_fixed") - a.optInt("is_fixed") : b.optInt("updated") - a.optInt("updated"));
            JSONObject res = page("topics", l, r, 40).put("default_order", 1).put("can_add_topics", 1);
            return r.ext() ? withOwners(res, r.me) : res;
        });
        m.put("board.addTopic", r -> {
            int owner = -Math.abs(r.i("group_id"));
            group(owner);
            JSONObject x = add("topics", o("owner_id", owner, "title", r.need("title"), "created", now(), "updated", now(),
                    "created_by", r.me, "updated_by", r.me, "is_closed", 0, "is_fixed", 0));
            if (r.s("text") != null || r.s("attachments") != null) {
                add("comments", o("type", "topic", "owner_id", owner, "item_id", x.getInt("id"), "from_id", r.me, "date", now(),
                        "text", r.s("text", ""), "attachments", attachments(r.s("attachments"))));
            }
            return x.getInt("id");
        });
        String[][] ops = {{"deleteTopic"}, {"editTopic", "title"}, {"openTopic", "is_closed", "0"}, {"unfixTopic", "is_fixed", "0"},
                {"closeTopic", "is_closed", "1"}, {"fixTopic", "is_fixed", "1"}};
        for (String[] op : ops) {
            m.put("board." + op[0], r -> {
                int owner = -Math.abs(r.i("group_id"));
                JSONObject x = item("topics", owner, r.i("topic_id"));
                mayEdit(owner, x.optInt("created_by"), r.me);
                if (op.length == 1) {
                    t("topics").remove(x);
                    t("comments").removeIf(c -> c.optString("type").equals("topic") && c.optInt("owner_id") == owner && c.optInt("item_id") == x.optInt("id"));
                } else {
                    x.put(op[1], op.length > 2 ? (Object) Integer.parseInt(op[2]) : r.need(op[1]));
                }
                return 1;
            });
        }
    }

    List<JSONObject> feed(int me, boolean recommended) throws Exception {
        List<Integer> banned = ints(arr(where("news_banned", b -> b.optInt("user_id") == me)), "owner_id");
        List<Integer> sources = friends(me);
        for (JSONObject g : where("groups", g -> isMember(g, me))) {
            sources.add(-g.optInt("id"));
        }
        for (JSONObject s : where("wall_subs", s -> s.optInt("user_id") == me)) {
            sources.add(s.optInt("owner_id"));
        }
        List<JSONObject> l = where("posts", p -> "post".equals(p.optString("post_type", "post")) && !banned.contains(p.optInt("owner_id"))
                && p.optInt("owner_id") != me && sources.contains(p.optInt("owner_id")) != recommended && p.optInt("owner_id") < (recommended ? 0 : Integer.MAX_VALUE));
        l.sort(byDate());
        return l;
    }

    JSONObject newsPage(List<JSONObject> posts, Req r) throws Exception {
        int from = Integer.parseInt(r.s("start_from", "0").replaceAll("\\D", "0")), n = r.i("count", 50);
        JSONArray items = new JSONArray();
        for (JSONObject p : posts.subList(Math.min(from, posts.size()), Math.min(posts.size(), from + n))) {
            JSONObject x = out("posts", p, r.me);
            items.put(x.put("type", "post").put("source_id", p.optInt("owner_id")).put("post_id", p.optInt("id")));
        }
        // the ads stand among the first page's posts
        for (JSONObject ad : from == 0 && items.length() > 0 ? t("feed_ads") : List.<JSONObject>of()) {
            items.put(ad);
        }
        String next = from + n < posts.size() ? String.valueOf(from + n) : "";
        return withOwners(o("items", items, "next_from", next, "count", posts.size(), "total_count", posts.size()), r.me);
    }

    void news() {
        m.put("newsfeed.get", r -> {
            // source_ids narrows the feed to friends or to communities, start_time to the posts since then
            String src = r.s("source_ids", "");
            int since = r.i("start_time", 0);
            List<JSONObject> l = feed(r.me, false);
            l.removeIf(p -> src.contains("friends") && p.optInt("owner_id") < 0 || src.contains("groups") && p.optInt("owner_id") > 0
                    || p.optLong("date") < since);
            return newsPage(l, r);
        });
        m.put("newsfeed.getRecommended", r -> newsPage(feed(r.me, true), r));
        for (String op : new String[]{"addBan", "deleteBan"}) {
            m.put("newsfeed." + op, r -> {
                List<Integer> ids = r.ids("user_ids");
                for (int g : r.ids("group_ids")) {
                    ids.add(-Math.abs(g));
                }
                for (int id : ids) {
                    t("news_banned").removeIf(b -> b.optInt("user_id") == r.me && b.optInt("owner_id") == id);
                    if (op.equals("addBan")) {
                        t("news_banned").add(o("user_id", r.me, "owner_id", id));
                    }
                }
                return 1;
            });
        }
        m.put("newsfeed.getBanned", r -> {
            List<Integer> ids = ints(arr(where("news_banned", b -> b.optInt("user_id") == r.me)), "owner_id");
            List<Integer> us = new ArrayList<>(), gs = new ArrayList<>();
            for (int id : ids) {
                (id > 0 ? us : gs).add(Math.abs(id));
            }
            if (!r.ext()) {
                return o("members", arr(us), "groups", arr(gs));
            }
            JSONArray groups = new JSONArray();
            for (int g : gs) {
                groups.put(out("groups", group(g), r.me));
            }
            return o("profiles", users(us, r.me), "groups", groups);
        });
    }

    JSONObject poll(Req r) throws ApiError {
        return item("polls", r.i("owner_id", r.me), r.i("poll_id"));
    }

    void polls() {
        m.put("polls.create", r -> {
            JSONArray answers = new JSONArray(), given = new JSONArray(r.s("add_answers", "[]"));
            for (int i = 0; i < given.length(); i++) {
                answers.put(o("id", i + 1, "text", given.getString(i)));
            }
            JSONObject p = add("polls", o("owner_id", r.i("owner_id", r.me), "author_id", r.me, "question", r.need("question"),
                    "answers", answers, "anonymous", r.i0("is_anonymous") == 1, "multiple", r.i0("is_multiple") == 1, "created", now(),
                    "end_date", r.i("end_date", 0), "closed", false));
            return out("polls", p, r.me);
        });
        m.put("polls.getById", r -> out("polls", poll(r), r.me));
        m.put("polls.addVote", r -> {
            JSONObject p = poll(r);
            if (!out("polls", p, r.me).getBoolean("can_vote")) {
                throw err(250, "Access to poll denied: already voted");
            }
            List<Integer> ids = r.ids("answer_ids");
            if (ids.size() > 1 && !p.optBoolean("multiple")) {
                throw err(100, "One of the parameters specified was missing or invalid: answer_ids");
            }
            for (int a : ids) {
                t("votes").add(o("owner_id", p.getInt("owner_id"), "poll_id", p.getInt("id"), "answer_id", a, "user_id", r.me));
            }
            return 1;
        });
        m.put("polls.deleteVote", r -> {
            JSONObject p = poll(r);
            return t("votes").removeIf(v -> votes(p).contains(v) && v.optInt("user_id") == r.me) ? 1 : 0;
        });
        m.put("polls.getVoters", r -> {
            JSONObject p = poll(r);
            if (p.optBoolean("anonymous")) {
                throw err(15, "Access denied: poll is anonymous");
            }
            JSONArray res = new JSONArray();
            for (int a : r.ids("answer_ids")) {
                List<JSONObject> us = usersOf(ints(arr(where("votes", v -> votes(p).contains(v) && v.optInt("answer_id") == a)), "user_id"));
                res.put(o("answer_id", a, "users", r.s("fields") != null ? page("users", us, r, 100) : page("#id", us, r, 100)));
            }
            return res;
        });
        m.put("execute.editPoll", r -> {
            JSONObject p = poll(r);
            if (p.optInt("author_id") != r.me) {
                throw err(15, "Access denied");
            }
            if (r.s("question") != null) {
                p.put("question", r.s("question"));
            }
            JSONArray answers = p.getJSONArray("answers"), add = new JSONArray(r.s("add_answers", "[]"));
            JSONObject edit = new JSONObject(r.s("edit_answers", "{}"));
            List<Integer> del = ints(new JSONArray(r.s("delete_answers", "[]")));
            for (int i = answers.length() - 1; i >= 0; i--) {
                JSONObject a = answers.getJSONObject(i);
                if (del.contains(a.getInt("id"))) {
                    answers.remove(i);
                } else if (edit.has(String.valueOf(a.getInt("id")))) {
                    a.put("text", edit.getString(String.valueOf(a.getInt("id"))));
                }
            }
            int next = 0;
            for (int i = 0; i < answers.length(); i++) {
                next = Math.max(next, answers.getJSONObject(i).getInt("id"));
            }
            for (int i = 0; i < add.length(); i++) {
                answers.put(o("id", ++next, "text", add.getString(i)));
            }
            return out("polls", p, r.me);
        });
    }

    void misc() {
        m.put("utils.getServerTime", r -> now());
        m.put("utils.resolveScreenName", r -> {
            String name = r.need("screen_name");
            JSONObject u = first("users", x -> name.equals(x.optString("screen_name")) || name.equals("id" + x.optInt("id")));
            JSONObject g = first("groups", x -> name.equals(x.optString("screen_name")) || name.matches("(club|public)" + x.optInt("id")));
            return u != null ? o("type", "user", "object_id", u.getInt("id")) : g != null
                    ? o("type", g.optString("type", "group"), "object_id", g.getInt("id")) : new JSONArray();
        });
        m.put("database.getCountries", r -> page(null, t("countries"), r, 100));
        m.put("database.getCities", r -> {
            String q = r.s("q", "").toLowerCase();
            int country = r.i("country_id", 0);
            return page(null, where("cities", c -> c.optString("title").toLowerCase().startsWith(q)
                    && (country == 0 || c.optInt("country_id", country) == country)), r, 100);
        });
        m.put("apps.getCatalog", r -> {
            String q = r.s("q", "").toLowerCase();
            return page(null, where("apps", a -> a.optString("title").toLowerCase().contains(q)
                    && (r.i0("genre_id") == 0 || a.optInt("genre_id") == r.i0("genre_id"))), r, 20);
        });
        for (String s : new String[]{"adsint.hideAd", "adsint.reportAd", "adsint.registerAdEvents"}) {
            m.put(s, r -> {
                t("ad_events").add(o("user_id", r.me, "method", s, "ad_data", r.s("ad_data", r.s("events", ""))));
                return o("success", 1);
            });
        }
        m.put("stats.trackEvents", r -> {
            t("ad_events").add(o("user_id", r.me, "method", "stats.trackEvents", "ad_data", r.s("events", "")));
            return 1;
        });
    }

    /** the profile page: a user with counters, as execute.getUserProfile builds it */
    JSONObject profile(int id, int me) throws Exception {
        JSONObject u = out("users", user(id), me);
        boolean open = u.getBoolean("can_access_closed");
        List<Integer> fr = friends(id);
        List<Integer> mutual = new ArrayList<>(fr);
        mutual.retainAll(friends(me));
        int online = 0;
        for (JSONObject f : usersOf(fr)) {
            online += f.optInt("online");
        }
        u.put("counters", !open ? o("friends", fr.size()) : o("friends", fr.size(), "online_friends", online, "mutual_friends", id == me ? 0 : mutual.size(),
                "followers", where("requests", q -> q.optInt("user_id") == id).size(),
                "subscriptions", where("requests", q -> q.optInt("from_id") == id).size(),
                "groups", where("groups", g -> isMember(g, id)).size(), "photos", where("photos", p -> p.optInt("owner_id") == id).size(),
                "albums", where("albums", a -> a.optInt("owner_id") == id).size(), "videos", where("videos", v -> v.optInt("owner_id") == id).size(),
                "notes", where("notes", n -> n.optInt("owner_id") == id).size(), "docs", where("docs", d -> d.optInt("owner_id") == id).size(),
                "gifts", 0, "audios", 0));
        u.put("can_post", open ? 1 : 0).put("can_see_all_posts", open ? 1 : 0).put("wall_default", "all");
        return u;
    }

    void execute() {
        m.put("execute.getUserProfile", r -> {
            List<Integer> id = resolve(r.s("user_id", String.valueOf(r.me)));
            if (id.isEmpty()) {
                throw err(113, "Invalid user id");
            }
            return profile(id.get(0), r.me);
        });
        m.put("execute.getCommunityProfile", r -> {
            JSONObject g = group(r.i("group_id"));
            int owner = -g.getInt("id");
            return out("groups", g, r.me).put("counters", o("photos", where("photos", p -> p.optInt("owner_id") == owner).size(),
                    "albums", where("albums", a -> a.optInt("owner_id") == owner).size(), "topics", where("topics", x -> x.optInt("owner_id") == owner).size(),
                    "videos", where("videos", v -> v.optInt("owner_id") == owner).size(), "docs", where("docs", d -> d.optInt("owner_id") == owner).size(),
                    "market", where("market", x -> x.optInt("owner_id") == owner).size()));
        });
        m.put("execute.getWallPosts", r -> {
            JSONObject res = withOwners(page("posts", wallOf(r.owner(), r.s("filter", "all")), r), r.me);
            // postponed: how many of the wall's posts are held back, told only to its owner or a community's managers
            res.put("postponed", isAdmin(r.owner(), r.me) ? wallOf(r.owner(), "postponed").size() : 0);
            JSONObject market = r.owner() < 0 ? group(r.owner()).optJSONObject("market") : null;
            // market=1: the products of a community whose market is on, for the wall's market block and the profile's menu
            return r.i0("market") == 1 && market != null && market.optInt("enabled") == 1
                    ? res.put("markets", m.get("market.get").run(new Req(r.me, Map.of("owner_id", String.valueOf(r.owner()))))) : res;
        });
        m.put("execute.getInfo", r -> {
            if (r.s("mode") != null) {
                m.get(r.s("mode").equals("offline") ? "account.setOffline" : "account.setOnline").run(r);
            }
            if (r.s("token") != null) {
                m.get("account.registerDevice").run(r);
            }
            int unreadDialogs = 0;
            for (JSONObject c : items((JSONObject) m.get("messages.getConversations").run(new Req(r.me, Map.of("count", "1000"))))) {
                unreadDialogs += c.getJSONObject("conversation").getInt("unread_count") > 0 ? 1 : 0;
            }
            JSONObject counters = o("friends", where("requests", q -> q.optInt("user_id") == r.me).size(), "messages", unreadDialogs,
                    "notifications", where("notifications", n -> n.optInt("_user_id") == r.me && !n.optBoolean("_seen")).size(),
                    "groups", where("invites", i -> i.optInt("user_id") == r.me).size());
            JSONArray lists = new JSONArray();
            for (JSONObject l : where("friend_lists", l -> l.optInt("_user_id") == r.me)) {
                lists.put(pub(l));
            }
            JSONObject silence = first("silence", s -> s.optInt("user_id") == r.me && s.optInt("peer_id") == 0);
            return o("counters", counters, "user_counters", profile(r.me, r.me).getJSONObject("counters"), "lists", o("count", lists.length(), "items", lists),
                    "push_settings", o("disabled", silence != null ? 1 : 0, "disabled_until", silence == null ? 0 : silence.optInt("time")));
        });
        m.put("execute.getMutualFriends", r -> {
            List<Integer> ids = friends(r.i("target_uid"));
            ids.retainAll(friends(r.me));
            return page("users", usersOf(ids), r, 1000);
        });
        m.put("execute.searchFriendsSex", r -> o("search", m.get("users.search").run(r)));
        m.put("execute.getRequestsWithProfilesNew", r -> {
            boolean out = r.i0("out") == 1;
            List<JSONObject> l = where("requests", q -> (out ? q.optInt("from_id") : q.optInt("user_id")) == r.me);
            l.sort(byDate());
            JSONObject res = page(null, l, r, 100);
            JSONArray items = new JSONArray(), profiles = new JSONArray();
            for (int i = 0; i < res.getJSONArray("items").length(); i++) {
                JSONObject q = res.getJSONArray("items").getJSONObject(i);
                int id = out ? q.getInt("user_id") : q.getInt("from_id");
                List<Integer> mutual = friends(id);
                mutual.retainAll(friends(r.me));
                items.put(o("user_id", id, "message", q.optString("message"), "mutual", o("count", mutual.size(), "users", arr(mutual))));
                profiles.put(out("users", user(id), r.me));
            }
            return o("requests", res.put("items", items), "profiles", profiles);
        });
        m.put("execute.getUserSubscriptions", r -> {
            int id = r.i("user_id", r.me);
            List<JSONObject> us = usersOf(ints(arr(where("requests", q -> q.optInt("from_id") == id)), "user_id"));
            List<JSONObject> gs = where("groups", g -> isMember(g, id) && "page".equals(g.optString("type")));
            return o("users", o("count", us.size(), "items", outAll("users", us, r.me)), "groups", o("count", gs.size(), "items", outAll("groups", gs, r.me)));
        });
        m.put("execute.groupsSearch", r -> {
            String q = r.s("q", "").toLowerCase();
            return page("groups", where("groups", g -> g.optString("name").toLowerCase().contains(q)), r, 20);
        });
        m.put("execute.videosSearch", r -> {
            String q = r.s("q", "").toLowerCase();
            List<JSONObject> l = where("videos", v -> (v.optString("title") + " " + v.optString("description")).toLowerCase().contains(q)
                    && (r.i0("search_own") == 1 || v.optInt("owner_id") != r.me));
            if ("0".equals(r.s("sort"))) {
                l.sort(byDate());
            }
            return withOwners(page("videos", l, r, 20), r.me);
        });
        m.put("execute.newsfeedSearch", r -> {
            String q = r.s("q", "").toLowerCase();
            List<JSONObject> l = where("posts", p -> p.optString("text").toLowerCase().contains(q) && "post".equals(p.optString("post_type", "post")));
            l.sort(byDate());
            return newsPage(l, r);
        });
        m.put("execute.getNotifications", r -> {
            List<JSONObject> l = where("notifications", n -> n.optInt("_user_id") == r.me);
            l.sort(byDate());
            int from = Integer.parseInt(r.s("start_from", "0").replaceAll("\\D", "0")), n = r.i("count", 30);
            List<JSONObject> sub = l.subList(Math.min(from, l.size()), Math.min(l.size(), from + n));
            JSONObject res = o("count", l.size(), "items", pubAll(sub), "last_viewed", now(), "next_from", from + n < l.size() ? String.valueOf(from + n) : "");
            for (JSONObject x : l) {
                x.put("_seen", true);
            }
            return withOwners(res, r.me);
        });
        m.put("execute.getPhotosFullNewSaved", r -> {
            int owner = r.owner(), max = r.i("max_count", 4);
            List<JSONObject> all = where("photos", p -> p.optInt("owner_id") == owner && p.optInt("album_id") != -3);
            all.sort(byDate());
            JSONArray albums = outAll("albums", where("albums", a -> a.optInt("owner_id") == owner), r.me);
            JSONObject res = new JSONObject();
            Object[][] sets = {{"photos_all", null}, {"photos_user", null}, {"photos_profile", -6, "Profile photos"},
                    {"photos_wall", -7, "Wall photos"}, {"photos_saved", -15, "Saved photos"}};
            for (Object[] s : sets) {
                List<JSONObject> l = new ArrayList<>(all);
                l.removeIf(p -> s[1] != null && p.optInt("album_id") != (Integer) s[1] || s[0].equals("photos_user") && p.optInt("user_id") != owner);
                res.put((String) s[0], o("count", l.size(), "items", outAll("photos", l.subList(0, Math.min(max, l.size())), r.me)));
                if (s[1] != null && !l.isEmpty()) {
                    albums.put(o("id", s[1], "owner_id", owner, "title", s[2], "size", l.size()));
                }
            }
            return res.put("albums", o("count", albums.length(), "items", albums));
        });
        m.put("execute.getMarketsAndAlbums", r -> {
            int owner = r.owner();
            List<JSONObject> items = where("market", x -> x.optInt("owner_id") == owner), albums = where("market_albums", x -> x.optInt("owner_id") == owner);
            return o("markets", o("count", items.size(), "items", outAll("market", items.subList(0, Math.min(items.size(), r.i("markets_count", 10))), r.me)),
                    "albums", o("count", albums.size(), "items", outAll("market_albums", albums, r.me)));
        });
        m.put("execute.getCommentsWithLikesNew", r -> {
            String type = r.s("type", "post");
            String table = Map.of("post", "posts", "photo", "photos", "video", "videos", "market", "market").getOrDefault(type, "posts");
            int owner = r.i("owner_id"), id = r.i("item_id");
            JSONObject item = out(table, item(table, owner, id), r.me);
            if (type.equals("post")) {
                item = withOwners(o("items", new JSONArray().put(item)), r.me);
            }
            JSONObject res = o("item", item, "comments", commentsPage(type, owner, id, r),
                    "liked_users", users(ints(arr(where("likes", l -> l.optString("type").equals(type) && l.optInt("owner_id") == owner && l.optInt("item_id") == id)), "user_id"), r.me));
            return res.put(owner > 0 ? "owner_user" : "owner_group", owner > 0 ? out("users", user(owner), r.me) : out("groups", group(owner), r.me));
        });
        m.put("execute.getTopicCommentsWithProfile", r -> {
            int owner = -Math.abs(r.i("group_id"));
            JSONObject topic = item("topics", owner, r.i("topic_id"));
            return commentsPage("topic", owner, topic.getInt("id"), r).put("topic", out("topics", topic, r.me));
        });
        m.put("execute.getMessagesWithProfiles", r -> {
            int peer = r.i("peer_id");
            List<JSONObject> l = chatMessages(peer, r.me);
            int start = r.i("start_message_id", 0);
            if (start > 0) {
                l.removeIf(x -> x.optInt("id") > start);
            }
            if ("important".equals(r.s("filters"))) {
                l.removeIf(x -> !has(x.optJSONArray("_important"), r.me));
            }
            JSONObject res = o("messages", page("messages", l, r, 20));
            if (r.i0("no_read") != 1 && !l.isEmpty()) {
                readEvents(r.me, peer, l.get(0).getInt("id"));
            }
            return withOwners(res.put("conversation", conversation(peer, r.me)), r.me);
        });
        m.put("execute.searchMessagesWithProfiles", r -> {
            String q = r.s("q", "").toLowerCase();
            List<JSONObject> l = where("messages", x -> sees(x, r.me) && x.optString("text").toLowerCase().contains(q));
            l.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            return withOwners(o("messages", page("messages", l, r, 100)), r.me);
        });
        m.put("execute.sendMessageNewSticker", r -> {
            int peer = r.i("peer_id", r.i("user_id", 0));
            JSONObject extra = o("random_id", Long.parseLong(r.s("random_id", "0")));
            if (r.s("sticker_id") != null) {
                extra.put("attachments", new JSONArray().put(o("type", "sticker", "sticker", o("sticker_id", r.i("sticker_id")))));
            }
            if (r.s("forward_messages") != null) {
                extra.put("_fwd", new JSONArray(r.ids("forward_messages")));
            }
            JSONObject msg = send(r.me, peer, r.s("message"), r.s("attachment"), extra);
            return o("count", 1, "items", new JSONArray().put(out("messages", msg, r.me)));
        });
        m.put("execute.dialogStats", r -> {
            List<JSONObject> l = chatMessages(r.i("peer_id"), r.me);
            int start = r.i("start_message_id", Integer.MAX_VALUE), first = r.i("first_message_id", 0);
            l.removeIf(x -> x.optInt("id") > start || x.optInt("id") < first);
            l = l.subList(0, Math.min(l.size(), r.i("count", 200)));
            JSONArray stats = new JSONArray();
            for (JSONObject x : l) {
                String text = x.optString("text").trim();
                stats.put(new JSONArray().put(x.getInt("id")).put(x.optInt("date")).put(x.optInt("from_id") == r.me ? 1 : 0)
                        .put(text.isEmpty() ? 0 : text.split("\\s+").length));
            }
            return o("count", stats.length(), "last_message_id", l.isEmpty() ? 0 : l.get(l.size() - 1).getInt("id"), "stats", stats);
        });
        m.put("execute.getLikes", r -> {
            Map<String, Integer> n = new HashMap<>();
            for (JSONObject l : where("likes", l -> l.optInt("user_id") == r.me)) {
                n.merge(l.optString("type"), 1, Integer::sum);
            }
            int links = where("fave", f -> f.optInt("user_id") == r.me && "link".equals(f.optString("type"))).size();
            int articles = where("fave", f -> f.optInt("user_id") == r.me && "article".equals(f.optString("type"))).size();
            return o("posts", n.getOrDefault("post", 0), "photos", n.getOrDefault("photo", 0), "videos", n.getOrDefault("video", 0),
                    "market", n.getOrDefault("market", 0), "links", links, "articles", articles, "pages", 0);
        });
        m.put("execute.removeLikes", r -> {
            String type = r.need("type"), one = type.replaceAll("s$", ""), table = one.matches("link|article") ? "fave" : "likes";
            List<JSONObject> l = where(table, x -> x.optInt("user_id") == r.me && one.equals(x.optString("type")));
            int n = Math.min(l.size(), 25);
            t(table).removeAll(l.subList(0, n));
            return o("count", l.size() - n, "offset", r.i("offset", 0), "len", n, "err", 0, "type", type);
        });
        m.put("execute.removeWall", r -> {
            List<JSONObject> l = wallOf(r.me, "all");
            int n = Math.min(l.size(), 25);
            t("posts").removeAll(l.subList(0, n));
            return o("count", l.size() - n);
        });
    }

    static List<JSONObject> items(JSONObject page) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = page.optJSONArray("items");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }
}
