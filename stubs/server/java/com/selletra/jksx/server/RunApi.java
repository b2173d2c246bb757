/*
 * The server replacement's run paths (see FitnessServer): track.jhtml stores a run the running screen uploads in the
 * runs table (the run's "time" in ms is kept as times, which the run history reads), and trackPage.jhtml answers a
 * user's runs, newest first, one page at a time ({data: {pageCount, results}}, bean RunningRecord).
 */
package com.selletra.jksx.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RunApi {

    private static final int PAGE_SIZE = 10;

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("track.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null) {
                return FitnessServer.fail("用户不存在");
            }
            if (!r.has("startTime") || !r.has("length")) {
                return FitnessServer.fail("跑步记录不完整");
            }
            Map<String, Object> run = store.add("runs", "id", store.newId());
            for (String key : new String[]{"userId", "startTime", "endTime", "length", "speed", "power", "address",
                    "latLng"}) {
                run.put(key, r.has(key) ? r.param(key) : "");
            }
            run.put("times", Long.parseLong(r.has("time") ? r.param("time") : "0"));
            return FitnessServer.ok("id", run.get("id"));
        });
        server.on("trackPage.jhtml", r -> {
            List<Map<String, Object>> runs = new ArrayList<>(store.where("runs", "userId", r.param("userId")));
            runs.sort(Comparator.comparing((Map<String, Object> run) -> String.valueOf(run.get("startTime"))).reversed());
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> run : runs) {
                Map<String, Object> result = new LinkedHashMap<>(run);
                // The run history reads the time as the server's date-time text, "yyyy-MM-ddTHH:mm:ss".
                result.put("startTime", String.valueOf(run.get("startTime")).replace(' ', 'T'));
                results.add(result);
            }
            return FitnessServer.ok("data", Store.page(results, r.intParam("page", 1), PAGE_SIZE));
        });
    }
}
