/*
 * The server replacement's social paths (see FitnessServer): follows and fans, a user's posts and the circle feed,
 * messages, matches to join, points and repair reports.
 * Tables: follows (userId follows targetId), circles (posts: userId, circleType text|image|video, path, remark,
 * createDate, comments [{realName, content}]; seed posts also carry their author's realName and image), messages
 * (mid, userId, isRead 0/1, type zan|no_zan|comment, title, createDate), matches (the YueSai bean's fields, made by
 * addPk.jhtml), joins (pkId, userId), scores (userId, score, typeCh, createDate) and repairs (reporteUserId and the
 * Repairs bean's fields). Posts and messages not made through the app are seed data.
 */
package com.selletra.jksx.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SocialApi {

    private static final int PAGE_SIZE = 10;

    static void register(FitnessServer server) {
        Store store = server.store;

        // Follows: the list of people a user follows (sent as userId) or of a user's fans (sent as attUserId).
        server.on("attentionPage.jhtml", r -> people(store, r, "userId", "userId", "targetId"));
        server.on("fansPage.jhtml", r -> people(store, r, "attUserId", "targetId", "userId"));
        server.on("attention.jhtml", r -> {
            String me = r.param("userId");
            String target = r.param("attUserId");
            if (!r.has("userId") || !r.has("attUserId")) {
                return FitnessServer.fail("用户不存在");
            } else if (me.equals(target)) {
                return FitnessServer.fail("不能关注自己");
            } else if (person(store, target) == null) {
                return FitnessServer.fail("用户不存在");
            } else if (following(store, me, target)) {
                return FitnessServer.fail("已关注该用户");
            }
            store.add("follows", "userId", me, "targetId", target);
            return message("关注成功");
        });
        server.on("cancelAttention.jhtml", r -> {
            String me = r.param("userId");
            String target = r.param("attUserId");
            if (!following(store, me, target)) {
                return FitnessServer.fail("未关注该用户");
            }
            store.table("follows").removeIf(f -> me.equals(text(f.get("userId"))) && target.equals(text(f.get("targetId"))));
            return message("取消关注成功");
        });

        // Posts: one user's page (with whether the viewer follows them), and the feed of the people a user follows.
        server.on("findCirclePageByUserId.jhtml", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : newestFirst(store.where("circles", "userId", r.param("userId")), "createDate")) {
                rows.add(pick(post, "id", "circleType", "path", "remark", "createDate"));
            }
            return FitnessServer.ok("attention", following(store, r.param("curUserId"), r.param("userId")) ? 1 : 0,
                    "data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("circlePage.jhtml", r -> {
            String me = r.param("userId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : newestFirst(store.table("circles"), "createDate")) {
                String author = text(post.get("userId"));
                if (!author.equals(me) && !following(store, me, author)) {
                    continue;
                }
                Map<String, Object> person = person(store, author);
                Map<String, Object> row = pick(post, "id", "remark", "createDate", "comments");
                row.put("realName", person.get("nickName"));
                row.put("image", person.get("image"));
                // The feed shows a picture: the image itself, or a video's thumbnail (its .jpg).
                String path = text(post.get("path"));
                row.put("path", "video".equals(post.get("circleType")) ? path.replace(".mp4", ".jpg")
                        : "image".equals(post.get("circleType")) ? path : "");
                rows.add(row);
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });

        // Messages (likes and comments on the user's posts), read or unread, and marking one read.
        server.on("messagePage.jhtml", r -> {
            String isRead = r.has("isRead") ? r.param("isRead") : "0";
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(store.where("messages", "userId", r.param("userId")), "createDate")) {
                if (isRead.equals(text(m.get("isRead")))) {
                    rows.add(pick(m, "mid", "isRead", "type", "title", "createDate"));
                }
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("readMessage.jhtml", r -> {
            Map<String, Object> m = store.find("messages", "mid", r.param("mid"));
            if (m == null) {
                return FitnessServer.fail("消息不存在");
            }
            m.put("isRead", 1);
            return FitnessServer.ok();
        });

        // Matches: all of them or one team's, joining one, and those a user published or joined.
        server.on("pkPage.jhtml", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(r.has("teamCode")
                    ? store.where("matches", "teamCode", r.param("teamCode")) : store.table("matches"));
            Collections.reverse(rows);
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("joinPk.jhtml", r -> {
            // The screen reads result 1 as joined and 0 as joined before; other refusals are result 2.
            Map<String, Object> match = store.find("matches", "id", r.param("id"));
            if (match == null || !r.has("userId")) {
                return refuse("约赛不存在");
            } else if (r.param("userId").equals(text(match.get("userId")))) {
                return refuse("不能应战自己发起的约赛");
            }
            List<Map<String, Object>> joins = store.where("joins", "pkId", match.get("id"));
            for (Map<String, Object> join : joins) {
                if (r.param("userId").equals(text(join.get("userId")))) {
                    return FitnessServer.fail("当前用户已加入约赛");
                }
            }
            int max = ((Number) match.get("max")).intValue();
            if (max > 0 && joins.size() + 1 >= max) {
                return refuse("约赛人数已满");
            }
            store.add("joins", "pkId", match.get("id"), "userId", r.param("userId"));
            return message("约赛成功");
        });
        server.on("joinPkPage.jhtml", r -> {
            String me = r.param("userId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> match : store.table("matches")) {
                boolean joined = false;
                for (Map<String, Object> join : store.where("joins", "pkId", match.get("id"))) {
                    joined |= text(join.get("userId")).equals(me);
                }
                if (joined || text(match.get("userId")).equals(me)) {
                    rows.add(0, match);
                }
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });

        // Points history.
        server.on("scorePage.jhtml", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : newestFirst(store.where("scores", "userId", r.param("userId")), "createDate")) {
                rows.add(pick(s, "typeCh", "createDate", "score"));
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });

        // Repair reports: a user's own, and filing one.
        server.on("repairPage.jhtml", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(store.where("repairs", "reporteUserId", r.param("reporteUserId")));
            Collections.reverse(rows);
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("saveRepair.jhtml", r -> {
            if (store.find("users", "user_id", r.param("reporteUserId")) == null) {
                return FitnessServer.fail("用户不存在");
            }
            for (String key : new String[]{"equipment", "equipmentFactory", "equipmentType", "buyDate", "reporteReason"}) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请填写完整信息");
                }
            }
            if (!r.param("buyDate").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                return FitnessServer.fail("购买日期格式不对");
            }
            Map<String, Object> repair = store.add("repairs", "id", store.newId());
            for (String key : new String[]{"reporteUserId", "equipment", "equipmentFactory", "equipmentType", "buyDate",
                    "reporteReason"}) {
                repair.put(key, r.param(key));
            }
            return message("报修成功");
        });
    }

    /** One page of the people on one side of the follows whose other side is the user, searched by nickname. */
    private static Map<String, Object> people(Store store, FitnessServer.Request r, String param, String mine, String theirs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> follow : store.where("follows", mine, r.param(param))) {
            Map<String, Object> person = person(store, text(follow.get(theirs)));
            if (person != null && (!r.has("userName") || text(person.get("nickName")).contains(r.param("userName")))) {
                rows.add(0, person);
            }
        }
        Map<String, Object> page = Store.page(rows, r.intParam("page", 1), PAGE_SIZE);
        return FitnessServer.ok("pageCount", page.get("pageCount"), "data", page.get("results"));
    }

    /**
     * What the lists show of a person (userId, nickName, image, cover, hobby): a user's profile, or for the authors of
     * seed posts, who are not users here, the name and avatar on their newest post. Null for nobody known.
     */
    private static Map<String, Object> person(Store store, String id) {
        Map<String, Object> user = store.find("users", "user_id", id);
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("userId", id);
        if (user != null) {
            person.put("nickName", text(user.get("nick_name")));
            person.put("image", text(user.get("photo")));
            person.put("cover", text(user.get("cover")));
            person.put("hobby", text(user.get("hobby")));
            return person;
        }
        List<Map<String, Object>> posts = newestFirst(store.where("circles", "userId", id), "createDate");
        if (posts.isEmpty()) {
            return null;
        }
        person.put("nickName", text(posts.get(0).get("realName")));
        person.put("image", text(posts.get(0).get("image")));
        person.put("cover", "");
        person.put("hobby", "");
        return person;
    }

    private static boolean following(Store store, String me, String target) {
        for (Map<String, Object> follow : store.where("follows", "userId", me)) {
            if (text(follow.get("targetId")).equals(target)) {
                return true;
            }
        }
        return false;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String dateKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((Map<String, Object> row) -> text(row.get(dateKey))).reversed());
        return sorted;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> reply = FitnessServer.ok();
        reply.put("message", text);
        return reply;
    }

    private static Map<String, Object> refuse(String text) {
        Map<String, Object> reply = FitnessServer.fail(text);
        reply.put("result", 2);
        return reply;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
