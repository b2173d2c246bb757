/*
 * The server replacement's app-wide paths (see FitnessServer): the version offered for update (update.jhtml, seed
 * data), crash reports (error.jhtml), the IM token of a user (repairregist.jhtml) and the daily sign-in for points
 * (score.jhtml, once a day, stored in the scores table).
 */
package com.selletra.jksx.server;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

class AppApi {

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("update.jhtml", r -> {
            List<Map<String, Object>> versions = store.table("update");
            if (versions.isEmpty()) {
                return FitnessServer.fail("暂无版本");
            }
            Map<String, Object> reply = FitnessServer.ok();
            reply.putAll(versions.get(versions.size() - 1));
            return reply;
        });
        server.on("error.jhtml", r -> {
            store.add("errors", "userId", r.param("userId"), "phoneType", r.param("phoneType"),
                    "version", r.param("version"), "error", r.param("error"));
            return FitnessServer.ok();
        });
        server.on("repairregist.jhtml", r -> {
            Map<String, Object> user = store.find("users", "phone", r.param("phone"));
            return user == null ? FitnessServer.fail("该手机号未注册") : FitnessServer.ok("token", user.get("token"));
        });
        server.on("score.jhtml", r -> {
            String today = LocalDate.now().toString();
            for (Map<String, Object> row : store.where("scores", "userId", r.param("userId"))) {
                if (String.valueOf(r.param("ruleKey")).equals(row.get("ruleKey")) && today.equals(row.get("date"))) {
                    return FitnessServer.fail("今日已签到");
                }
            }
            store.add("scores", "userId", r.param("userId"), "ruleKey", r.param("ruleKey"), "date", today,
                    "typeCh", "每日签到", "createDate", today + " 00:00:00", "score", 2);
            return FitnessServer.ok();
        });
    }
}
