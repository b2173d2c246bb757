/*
 * The server replacement's competition paths (see FitnessServer): the competitions with their sign-up groups and
 * ticket kinds (seed data: competitions, compGroups {groupId, compId, name, money}, compTickets {ticketId, compId,
 * name, money}); signing up (compApplies) and buying tickets (compBuys); my sign-ups and tickets; cancelling and
 * deleting them; and the WeChat payment order for an unpaid one (pay.jhtml, kept in compPrepays). A sign-up or
 * ticket that costs money gets an order in compOrders {orderId, orderStatus wait_pay|cancel|success, money, userId};
 * a free one has none. Nothing here pays an order: only WeChat's answer could, and it never comes.
 */
package com.selletra.jksx.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CompetitionApi {

    private static final int PAGE_SIZE = 10;

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("compPage.jhtml", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comp : store.table("competitions")) {
                Map<String, Object> row = new LinkedHashMap<>(comp);
                row.put("total", String.valueOf(store.where("compApplies", "compId", comp.get("id")).size()));
                rows.add(row);
            }
            return FitnessServer.ok("data", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("toApplyComp.jhtml", r -> {
            Map<String, Object> comp = store.find("competitions", "id", r.param("id"));
            if (comp == null || !"1".equals(comp.get("isApply"))) {
                return FitnessServer.fail("该赛事未开放报名");
            }
            return FitnessServer.ok("data", store.where("compGroups", "compId", r.param("id")));
        });
        server.on("toBuyComp.jhtml", r -> {
            Map<String, Object> comp = store.find("competitions", "id", r.param("id"));
            if (comp == null || !"1".equals(comp.get("isTicket"))) {
                return FitnessServer.fail("该赛事未开放购票");
            }
            return FitnessServer.ok("data", store.where("compTickets", "compId", r.param("id")));
        });
        server.on("applyComp.jhtml", r -> {
            for (String key : new String[]{"userId", "groupId", "applyName", "applyPhone", "applyIdcard"}) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请填写完整报名信息");
                }
            }
            Map<String, Object> group = store.find("compGroups", "groupId", r.param("groupId"));
            if (group == null || !String.valueOf(group.get("compId")).equals(r.param("compId"))) {
                return FitnessServer.fail("没有这个比赛项目");
            }
            if (taken(store, "compApplies", r.param("compId"), "applyPhone", r.param("applyPhone"),
                    "applyIdcard", r.param("applyIdcard"))) {
                return FitnessServer.fail("此用户手机号和身份证已存在报名信息");
            }
            Map<String, Object> comp = store.find("competitions", "id", r.param("compId"));
            Map<String, Object> apply = store.add("compApplies", "applyId", store.newId(), "compId", comp.get("id"),
                    "compTheme", comp.get("theme"), "groupId", group.get("groupId"), "gruopName", group.get("name"));
            for (String key : new String[]{"applyName", "applyPhone", "applyIdcard", "applySex", "applyAddress",
                    "applyBlood", "applyEmail", "sosLinkMan", "sosLinkPhone", "dressCode", "userId"}) {
                apply.put(key, r.param(key));
            }
            apply.put("money", group.get("money"));
            apply.put("createDate", LocalDateTime.now().withNano(0).toString());
            apply.put("orderId", order(store, group.get("money"), r.param("userId")));
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"money", "compTheme", "gruopName", "applyId"}) {
                data.put(key, apply.get(key));
            }
            return FitnessServer.ok("data", data);
        });
        server.on("buyComp.jhtml", r -> {
            for (String key : new String[]{"userId", "ticketId", "buyerName", "buyerPhone", "buyerIdcord"}) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请填写完整购票信息");
                }
            }
            Map<String, Object> ticket = store.find("compTickets", "ticketId", r.param("ticketId"));
            if (ticket == null || !String.valueOf(ticket.get("compId")).equals(r.param("compId"))) {
                return FitnessServer.fail("没有这种门票");
            }
            if (taken(store, "compBuys", r.param("compId"), "buyerPhone", r.param("buyerPhone"),
                    "buyerIdcord", r.param("buyerIdcord"))) {
                return FitnessServer.fail("此用户手机号和身份证已存在购票信息");
            }
            Map<String, Object> comp = store.find("competitions", "id", r.param("compId"));
            Map<String, Object> buy = store.add("compBuys", "id", store.newId(), "compId", comp.get("id"),
                    "compTheme", comp.get("theme"), "ticketId", ticket.get("ticketId"), "ticketName", ticket.get("name"));
            for (String key : new String[]{"buyerName", "buyerPhone", "buyerIdcord", "userId"}) {
                buy.put(key, r.param(key));
            }
            buy.put("money", ticket.get("money"));
            buy.put("createDate", LocalDateTime.now().withNano(0).toString());
            buy.put("orderId", order(store, ticket.get("money"), r.param("userId")));
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"money", "compTheme", "ticketName", "id"}) {
                data.put(key, buy.get(key));
            }
            return FitnessServer.ok("data", data);
        });
        server.on("myApplyComp.jhtml", r -> FitnessServer.ok("data",
                Store.page(mine(store, "compApplies", r.param("userId")), r.intParam("page", 1), PAGE_SIZE)));
        server.on("myBuyComp.jhtml", r -> FitnessServer.ok("data",
                Store.page(mine(store, "compBuys", r.param("userId")), r.intParam("page", 1), PAGE_SIZE)));
        server.on("cancelCompOrder.jhtml", r -> {
            Map<String, Object> order = store.find("compOrders", "orderId", r.param("orderId"));
            if (order == null) {
                return FitnessServer.fail("订单不存在");
            }
            if (!"wait_pay".equals(order.get("orderStatus"))) {
                return FitnessServer.fail("只有未付款的订单可以取消");
            }
            order.put("orderStatus", "cancel");
            return FitnessServer.ok("message", "订单已取消");
        });
        server.on("deleteApply.jhtml", r -> delete(store, "compApplies", store.find("compApplies", "applyId", r.param("id"))));
        server.on("deleteBuy.jhtml", r -> delete(store, "compBuys", store.find("compBuys", "id", r.param("id"))));
        server.on("pay.jhtml", r -> {
            Map<String, Object> row = store.find("compApplies", "applyId", r.param("id"));
            if (row == null) {
                row = store.find("compBuys", "id", r.param("id"));
            }
            Map<String, Object> order = row == null ? null : store.find("compOrders", "orderId", row.get("orderId"));
            if (order == null) {
                return FitnessServer.fail("没有要支付的订单");
            }
            if (!"wait_pay".equals(order.get("orderStatus"))) {
                return FitnessServer.fail("cancel".equals(order.get("orderStatus")) ? "订单已取消" : "订单已支付");
            }
            // The prepay id is made up here rather than requested from WeChat Pay's order service
            // as a real merchant server does, so WeChat holds no order under this id.
            String prepayId = "wx" + store.newId();
            store.add("compPrepays", "prepayId", prepayId, "orderId", order.get("orderId"), "money", order.get("money"));
            return FitnessServer.ok("data", FitnessServer.payOrder(prepayId));
        });
    }

    /** A new unpaid order for what costs money, or null for what is free. */
    private static String order(Store store, Object money, String userId) {
        if (((Number) money).doubleValue() <= 0) {
            return null;
        }
        String orderId = store.newId();
        store.add("compOrders", "orderId", orderId, "orderStatus", "wait_pay", "money", money, "userId", userId);
        return orderId;
    }

    /** Whether the competition already has a row with this phone and ID number whose order was not cancelled. */
    private static boolean taken(Store store, String table, String compId, String phoneKey, String phone,
                                 String idKey, String id) {
        for (Map<String, Object> row : store.where(table, "compId", compId)) {
            Map<String, Object> order = store.find("compOrders", "orderId", row.get("orderId"));
            if (phone.equals(row.get(phoneKey)) && id.equals(row.get(idKey))
                    && (order == null || !"cancel".equals(order.get("orderStatus")))) {
                return true;
            }
        }
        return false;
    }

    /** The user's rows, newest first, each with its order as orderEntity {orderId, orderStatus} (null if free). */
    private static List<Map<String, Object>> mine(Store store, String table, String userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.where(table, "userId", userId)) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            Map<String, Object> order = store.find("compOrders", "orderId", row.get("orderId"));
            Map<String, Object> entity = null;
            if (order != null) {
                entity = new LinkedHashMap<>();
                entity.put("orderId", order.get("orderId"));
                entity.put("orderStatus", order.get("orderStatus"));
            }
            copy.put("orderEntity", entity);
            rows.add(copy);
        }
        Collections.reverse(rows);
        return rows;
    }

    /** Deletes a sign-up or ticket; one still waiting for payment must be cancelled first. */
    private static Map<String, Object> delete(Store store, String table, Map<String, Object> row) {
        if (row == null) {
            return FitnessServer.fail("记录不存在");
        }
        Map<String, Object> order = store.find("compOrders", "orderId", row.get("orderId"));
        if (order != null && "wait_pay".equals(order.get("orderStatus"))) {
            return FitnessServer.fail("请先取消订单");
        }
        store.table(table).remove(row);
        return FitnessServer.ok("message", "删除成功");
    }
}
