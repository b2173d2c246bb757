/*
 * The server replacement's step upload shared by the step counter and the wristband (see FitnessServer):
 * syncRankWristbands.jhtml keeps today's steps of a user (phone steps and wristband steps) in the steps table
 * (userId, date "yyyy-MM-dd", steps, wristSteps), which the rankings read.
 */
package com.selletra.jksx.server;

import java.time.LocalDate;
import java.util.Map;

class StepApi {

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("syncRankWristbands.jhtml", r -> {
            if (!r.has("userId")) {
                return FitnessServer.fail("用户不存在");
            }
            String today = LocalDate.now().toString();
            Map<String, Object> day = null;
            for (Map<String, Object> row : store.where("steps", "userId", r.param("userId"))) {
                if (today.equals(row.get("date"))) {
                    day = row;
                }
            }
            if (day == null) {
                day = store.add("steps", "userId", r.param("userId"), "date", today);
            }
            day.put("steps", r.intParam("steps", 0));
            day.put("wristSteps", r.intParam("wristSteps", 0));
            return FitnessServer.ok();
        });
    }
}
