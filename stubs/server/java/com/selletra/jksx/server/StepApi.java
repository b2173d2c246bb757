/*
 * The server replacement's step paths (see FitnessServer). syncRankWristbands.jhtml, shared by the step counter and
 * the wristband, keeps today's steps of a user (phone steps and wristband steps) in the steps table
 * (userId, date "yyyy-MM-dd", steps, wristSteps), which the rankings read. A day's counts only grow, so each is
 * kept at the largest value sent that day: the phone counter sends wristSteps 0 and its uploads may arrive out of
 * order. A user's steps of a day are the larger of the two counts, as the step tab shows them.
 * findUserRank.jhtml answers the step tab: today's phone and wristband steps, rank and likes of a user (bean User).
 * line.jhtml and bar.jhtml are the step history's pages: a user's steps of each of the last 7 days as a line and of
 * the last 30 days as bars, drawn in the page.
 */
package com.selletra.jksx.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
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
        server.on("line.jhtml", r -> history(store, r.param("userId"), 7, true));
        server.on("bar.jhtml", r -> history(store, r.param("userId"), 30, false));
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

    /**
     * The page of a user's steps of each of the last days (oldest first) in inline SVG, as a line or as bars; each
     * day is labelled with its date (MM-dd) under it and its count over it.
     */
    private static String history(Store store, String userId, int days, boolean line) {
        if (store.find("users", "user_id", userId) == null) {
            return page("<p>用户不存在</p>");
        }
        LocalDate first = LocalDate.now().minusDays(days - 1);
        List<Integer> steps = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            steps.add(daySteps(day(store, userId, first.plusDays(i).toString())));
        }
        int max = Math.max(1, Collections.max(steps));
        int step = 40, top = 30, height = 200, width = step * days;
        StringBuilder svg = new StringBuilder();
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < days; i++) {
            int x = i * step + step / 2;
            int y = top + height - steps.get(i) * height / max;
            if (line) {
                points.append(x).append(',').append(y).append(' ');
                svg.append(String.format("<circle cx=\"%d\" cy=\"%d\" r=\"3\" fill=\"#2e7d32\"/>", x, y));
            } else {
                svg.append(String.format("<rect x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" fill=\"#2e7d32\"/>",
                        x - step / 3, y, step * 2 / 3, top + height - y));
            }
            svg.append(String.format("<text class=\"steps\" x=\"%d\" y=\"%d\">%d</text>", x, y - 6, steps.get(i)));
            svg.append(String.format("<text class=\"day\" x=\"%d\" y=\"%d\">%s</text>", x, top + height + 16,
                    first.plusDays(i).toString().substring(5)));
        }
        if (line) {
            svg.insert(0, "<polyline fill=\"none\" stroke=\"#2e7d32\" stroke-width=\"2\" points=\"" + points + "\"/>");
        }
        return page(String.format("<svg viewBox=\"0 0 %d %d\" width=\"100%%\" font-size=\"10\" text-anchor=\"middle\">"
                + "<line x1=\"0\" y1=\"%d\" x2=\"%d\" y2=\"%d\" stroke=\"#999\"/>%s</svg>",
                width, top + height + 24, top + height, width, top + height, svg));
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }
}
