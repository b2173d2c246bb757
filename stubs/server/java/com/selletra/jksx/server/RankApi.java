/*
 * The server replacement's leaderboard paths (see FitnessServer). rankPage.jhtml and findRankPageByTime.jhtml rank
 * the users (or, with tid, the members of that IM team) by their steps summed over the days asked (starttime and
 * endtime, "yyyy-MM-dd"; today when not given), from the steps table; with personal=true they answer the asking
 * user's own row (bean UserRank), else one page of rows ({data: {pageCount, results}}, bean Sbhh).
 * praise.jhtml stores a like (flag true) of userId for goalsId in the praises table, or takes it back (flag false);
 * a row's praise is the likes its user has, color is 1 when the asking user likes them.
 * findTeamsByCloudId.jhtml answers the IM teams (circles) whose members include cloudId. Teams are made in the IM
 * app, not here: the teams table (tid, tname, members: the members' IM accounts, which are their user ids) starts
 * empty.
 */
package com.selletra.jksx.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RankApi {

    private static final int PAGE_SIZE = 10;

    static void register(FitnessServer server) {
        Store store = server.store;
        FitnessServer.Api ranking = r -> {
            Map<String, Object> user = store.find("users", "user_id", r.param("userId"));
            if (user == null) {
                return FitnessServer.fail("用户不存在");
            }
            LocalDate start = r.has("starttime") ? date(r.param("starttime")) : LocalDate.now();
            LocalDate end = r.has("endtime") ? date(r.param("endtime")) : start;
            List<Map<String, Object>> rows = rank(store, r.has("tid") ? r.param("tid") : null, start, end);
            for (Map<String, Object> row : rows) {
                row.put("color", liked(store, r.param("userId"), row.get("userId")) ? "1" : "0");
            }
            if ("true".equals(r.param("personal"))) {
                List<Object> mine = new ArrayList<>();
                mine.add(personal(store, rows, user, start, end));
                return FitnessServer.ok("datapersonal", mine);
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        };
        server.on("rankPage.jhtml", ranking);
        server.on("findRankPageByTime.jhtml", ranking);
        server.on("praise.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null
                    || store.find("users", "user_id", r.param("goalsId")) == null) {
                return FitnessServer.fail("用户不存在");
            }
            store.table("praises").removeIf(p -> r.param("userId").equals(p.get("userId"))
                    && r.param("goalsId").equals(p.get("goalsId")));
            if (Boolean.parseBoolean(r.param("flag"))) {
                store.add("praises", "userId", r.param("userId"), "goalsId", r.param("goalsId"));
            }
            return FitnessServer.ok();
        });
        server.on("findTeamsByCloudId.jhtml", r -> {
            List<Map<String, Object>> teams = new ArrayList<>();
            for (Map<String, Object> team : store.table("teams")) {
                if (members(team).contains(r.param("cloudId"))) {
                    teams.add(row("tid", team.get("tid"), "tname", team.get("tname")));
                }
            }
            return FitnessServer.ok("teams", teams);
        });
    }

    /** Dates as the screens send them: "yyyy-MM-dd", or unpadded "yyyy-M-d" from the date-range dialog. */
    private static LocalDate date(String text) {
        String[] parts = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static List<String> members(Map<String, Object> team) {
        List<String> accounts = new ArrayList<>();
        if (team.get("members") instanceof List) {
            for (Object account : (List<?>) team.get("members")) {
                accounts.add(String.valueOf(account));
            }
        }
        return accounts;
    }

    private static boolean liked(Store store, Object userId, Object goalsId) {
        for (Map<String, Object> p : store.where("praises", "userId", userId)) {
            if (String.valueOf(goalsId).equals(p.get("goalsId"))) {
                return true;
            }
        }
        return false;
    }

    /** The users (or the team's members) with their steps from start to end, most steps first, numbered by order. */
    static List<Map<String, Object>> rank(Store store, String tid, LocalDate start, LocalDate end) {
        List<String> accounts = null;
        if (tid != null) {
            Map<String, Object> team = store.find("teams", "tid", tid);
            accounts = team == null ? new ArrayList<>() : members(team);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> user : store.table("users")) {
            String id = String.valueOf(user.get("user_id"));
            if (accounts != null && !accounts.contains(id.replace("-", ""))) {
                continue;
            }
            int steps = 0;
            for (Map<String, Object> day : store.where("steps", "userId", id)) {
                LocalDate date = LocalDate.parse(String.valueOf(day.get("date")));
                if (!date.isBefore(start) && !date.isAfter(end)) {
                    steps += StepApi.daySteps(day);
                }
            }
            String nickName = text(user.get("nickname")).isEmpty() ? text(user.get("nick_name")) : text(user.get("nickname"));
            rows.add(row("userId", id, "nickName", nickName, "steps", steps, "photo", text(user.get("photo")),
                    "cover", text(user.get("cover")), "praise", store.where("praises", "goalsId", id).size()));
        }
        rows.sort(Comparator.comparing(row -> -((Integer) row.get("steps"))));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("order", i + 1);
        }
        return rows;
    }

    /** The user's own row of a ranking; a user outside it (not in the team) has their steps and no order. */
    static Map<String, Object> personal(Store store, List<Map<String, Object>> rows, Map<String, Object> user,
                                        LocalDate start, LocalDate end) {
        for (List<Map<String, Object>> ranking : List.of(rows, rank(store, null, start, end))) {
            for (Map<String, Object> row : ranking) {
                if (row.get("userId").equals(String.valueOf(user.get("user_id")))) {
                    if (ranking != rows) {
                        row.put("order", "");
                    }
                    return row;
                }
            }
        }
        return null;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
