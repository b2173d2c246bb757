/*
 * The server replacement's match path shared by the venue and social screens (see FitnessServer): publishing a match
 * (addPk.jhtml) stores it in the matches table with the fields the YueSai bean reads.
 */
package com.selletra.jksx.server;

import java.util.Map;

class MatchApi {

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("addPk.jhtml", r -> {
            for (String key : new String[]{"userId", "title", "startDate", "endDate", "item", "place", "max"}) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请填写完整信息");
                }
            }
            Map<String, Object> match = store.add("matches", "id", store.newId());
            for (String key : new String[]{"userId", "userName", "title", "startDate", "endDate", "item", "place",
                    "address", "phone", "price", "teamCode"}) {
                match.put(key, r.has(key) ? r.param(key) : "");
            }
            match.put("max", r.intParam("max", 0));
            return FitnessServer.ok("id", match.get("id"));
        });
    }
}
