/*
 * The server replacement's step paths (see FitnessServer). syncRankWristbands.jhtml, shared by the step counter and
 * the wristband, keeps today's steps of a user (phone steps and wristband steps) in the steps table
 * (userId, date "yyyy-MM-dd", steps, wristSteps), which the rankings read. A day's counts only grow, so each is
 * kept at the largest value sent that day: the phone counter sends wristSteps 0 and its uploads may arrive out of
 * order. A user's steps of a day are the larger of the two counts, as the step tab shows them.
 * findUserRank.jhtml answers the step tab: today's phone and wristband steps, rank and likes of a user (bean User).
 * line.jhtml and bar.jhtml answer the step history: a user's steps of each of the last 7 and 30 days.
 */
package com.selletra.jksx.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StepApi {

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("syncRankWristbands.jhtml", r -> {
            if (!r.has("userId")) {
                return FitnessServer.fail("用户不存在");
            }
            String today = LocalDate.now().toString();
            Map<String, Object> day = day(store, r.param("userId"), today);
            if (day == null) {
                day = store.add("steps", "userId", r.param("userId"), "date", today, "steps", 0, "wristSteps", 0);
            }
            for (String key : new String[]{"steps", "wristSteps"}) {
                if (r.has(key)) {
                    day.put(key, Math.max(count(day, key), r.intParam(key, 0)));
                }
            }
            return FitnessServer.ok();
        });
        server.on("findUserRank.jhtml", r -> {
            Map<String, Object> user = store.find("users", "user_id", r.param("user_id"));
            if (user == null) {
                return FitnessServer.fail("用户不存在");
            }
            LocalDate today = LocalDate.now();
            Map<String, Object> day = day(store, r.param("user_id"), today.toString());
            Map<String, Object> mine = RankApi.personal(store, RankApi.rank(store, null, today, today), user, today, today);
            return FitnessServer.ok("image", user.get("photo"), "rank", mine.get("order"),
                    "praiseNum", count(day, "steps"), "initial", 0, "wristSteps", count(day, "wristSteps"),
                    "praise", mine.get("praise"));
        });
        server.on("line.jhtml", r -> history(store, r.param("userId"), 7));
        server.on("bar.jhtml", r -> history(store, r.param("userId"), 30));
    }

    /** The steps row of a user on a day, or null. */
    static Map<String, Object> day(Store store, String userId, String date) {
        for (Map<String, Object> row : store.where("steps", "userId", userId)) {
            if (date.equals(row.get("date"))) {
                return row;
            }
        }
        return null;
    }

    /** A user's steps of a day: the larger of the phone's and the wristband's count. */
    static int daySteps(Map<String, Object> row) {
        return Math.max(count(row, "steps"), count(row, "wristSteps"));
    }

    private static int count(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** stepsList: the steps of each of the last days (oldest first); maxDaysByDateList: those days as "MM-dd". */
    private static Map<String, Object> history(Store store, String userId, int days) {
        if (store.find("users", "user_id", userId) == null) {
            return FitnessServer.fail("用户不存在");
        }
        List<Integer> steps = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        for (LocalDate date = LocalDate.now().minusDays(days - 1); !date.isAfter(LocalDate.now()); date = date.plusDays(1)) {
            Map<String, Object> row = day(store, userId, date.toString());
            steps.add(row == null ? 0 : daySteps(row));
            dates.add(date.toString().substring(5));
        }
        return FitnessServer.ok("stepsList", steps, "maxDaysByDateList", dates);
    }
}
