/*
 * The server replacement's profile paths (see FitnessServer): the stored profile of a user (find_archives.jhtml) and
 * saving it (save_archives.jhtml), either one attribute by key and value or every field a form sends, and clearing
 * the user category applied for (reset_differ_archives.jhtml).
 * The counts the profile answers come from other areas' tables: follows (userId follows targetId), messages
 * (userId, isRead) and scores (userId, score).
 */
package com.selletra.jksx.server;

import java.util.LinkedHashMap;
import java.util.Map;

class ProfileApi {

    /** What an application for a user category (uploadingActivity) saves; reset_differ_archives clears it. */
    private static final String[] CATEGORY_KEYS = {"type", "approvestatus", "name", "usersex", "birth",
            "useraddress", "userphone", "id", "unitname", "registrationoffice", "unitcontactinformation",
            "degreeeducation", "health", "guidancetype", "personnelcomposition", "instructorlevel",
            "mentoringproject", "expertiseproject", "userremark", "legalpersoncert", "businesslicense",
            "qualificationpicture"};

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("find_archives.jhtml", r -> {
            Map<String, Object> user = store.find("users", "user_id", r.param("user_id"));
            if (user == null) {
                return FitnessServer.fail("用户不存在");
            }
            Map<String, Object> reply = FitnessServer.ok();
            for (String key : new String[]{"nickname", "gender", "height", "weight", "hobby", "photo", "cover",
                    "approvestatus", "type"}) {
                reply.put(key, "");
            }
            reply.putAll(user);
            reply.remove("password");
            if ("".equals(reply.get("nickname"))) {
                reply.put("nickname", user.get("nick_name"));
            }
            String id = r.param("user_id");
            reply.put("attCount", store.where("follows", "userId", id).size());
            reply.put("fansCount", store.where("follows", "targetId", id).size());
            int unread = 0;
            for (Map<String, Object> message : store.where("messages", "userId", id)) {
                unread += "0".equals(String.valueOf(message.get("isRead"))) ? 1 : 0;
            }
            reply.put("im", unread);
            int score = 0;
            for (Map<String, Object> row : store.where("scores", "userId", id)) {
                score += ((Number) row.get("score")).intValue();
            }
            reply.put("score", score);
            return reply;
        });
        server.on("save_archives.jhtml", r -> {
            Map<String, Object> user = store.find("users", "user_id", r.param("user_id"));
            if (user == null) {
                return FitnessServer.fail("用户不存在");
            }
            Map<String, String> values = new LinkedHashMap<>(r.params);
            values.remove("user_id");
            if (r.param("key") != null) {
                values.clear();
                values.put(r.param("key"), r.param("value"));
            }
            user.putAll(values);
            if (values.containsKey("nickname")) {
                user.put("nick_name", values.get("nickname"));
            }
            return FitnessServer.ok();
        });
        server.on("reset_differ_archives.jhtml", r -> {
            Map<String, Object> user = store.find("users", "user_id", r.param("user_id"));
            if (user == null) {
                return FitnessServer.fail("用户不存在");
            }
            for (String key : CATEGORY_KEYS) {
                user.remove(key);
            }
            return FitnessServer.ok();
        });
    }
}
