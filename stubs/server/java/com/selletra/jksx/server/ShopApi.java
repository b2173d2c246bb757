/*
 * The server replacement's shop paths (see FitnessServer): the shop's goods and categories, orders, shipping
 * addresses and invoice profiles.
 * Seed data: goods_types (id, name, parentId: "0" for a top category), goods (goodsId, goodsName, goodsPrice,
 * sellSum, picture, intro, dictId: its category), shop_adverts (image, url), and orders that only a payment or the
 * shop could have moved on. Tables users make: orders (orderId, orderCode, userId, createDate, orderMoney, status:
 * wait_pay, then success once paid (and shipped), finish once received, or cancel; goods: the order's lines),
 * addresses (addressId, userId, contact, mobile, province, city, county, address, remark: the default one) and
 * receipts (receiptId, userId, receiptType: normal or value_added_tax, receiptKind, receiptTitle, company*,
 * defaults).
 */
package com.selletra.jksx.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the shop's request paths on the server, all reading and changing tables of its shared
 * store. Goods lookups gather a category's goods together with those of its direct subcategories.
 * Order, address and receipt paths find a row by its id, and most of them accept it only when its
 * userId matches the request's. Orders start as wait_pay, and the two status moves take wait_pay
 * to cancel and success to finish, refusing any other starting status. A default address or
 * receipt is set by first clearing the flag on all of the user's rows, so that only one row keeps
 * it.
 */
class ShopApi {

    private static final int PAGE_SIZE = 10;
    private static final String[] COMPANY_FIELDS = {"companyTitle", "companyContent", "companySn", "companyAddress",
            "companyPhone", "companyBank", "companyAccount"};

    static void register(FitnessServer server) {
        Store store = server.store;
        registerGoods(server, store);
        registerOrders(server, store);
        registerAddresses(server, store);
        registerReceipts(server, store);
    }

    private static void registerGoods(FitnessServer server, Store store) {
        // The shop's home: its adverts, and each top category with its first six goods.
        server.on("shopIndex.jhtml", r -> {
            List<Map<String, Object>> sections = new ArrayList<>();
            for (Map<String, Object> type : store.where("goods_types", "parentId", "0")) {
                List<Map<String, Object>> goods = goodsOf(store, String.valueOf(type.get("id")));
                sections.add(map("title", type.get("name"), "id", type.get("id"),
                        "goods", goods.subList(0, Math.min(6, goods.size()))));
            }
            return FitnessServer.ok("adverts", store.table("shop_adverts"), "data", sections);
        });
        server.on("shopType.jhtml", r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map<String, Object> type : store.where("goods_types", "parentId", "0")) {
                List<Map<String, Object>> sons = new ArrayList<>();
                for (Map<String, Object> son : store.where("goods_types", "parentId", type.get("id"))) {
                    sons.add(map("name", son.get("name"), "id", son.get("id")));
                }
                types.add(map("name", type.get("name"), "id", type.get("id"), "son", sons));
            }
            return FitnessServer.ok("data", types);
        });
        server.on("shopPage.jhtml", r -> {
            if (store.find("goods_types", "id", r.param("dictId")) == null) {
                return FitnessServer.fail("分类不存在");
            }
            return FitnessServer.ok("data", Store.page(goodsOf(store, r.param("dictId")), r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("shopKeywordPage.jhtml", r -> {
            if (!r.has("keyWord")) {
                return FitnessServer.fail("请输入搜索商品关键字");
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> goods : store.table("goods")) {
                if (String.valueOf(goods.get("goodsName")).contains(r.param("keyWord").trim())) {
                    found.add(goods);
                }
            }
            return FitnessServer.ok("data", Store.page(found, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("goods.jhtml", r -> {
            Map<String, Object> goods = store.find("goods", "goodsId", r.param("goodsId"));
            return goods == null ? FitnessServer.fail("商品不存在") : FitnessServer.ok("data", goods);
        });
    }

    /** The goods of a category and of its subcategories. */
    private static List<Map<String, Object>> goodsOf(Store store, String typeId) {
        List<Map<String, Object>> goods = new ArrayList<>(store.where("goods", "dictId", typeId));
        for (Map<String, Object> son : store.where("goods_types", "parentId", typeId)) {
            goods.addAll(store.where("goods", "dictId", son.get("id")));
        }
        return goods;
    }

    private static void registerOrders(FitnessServer server, Store store) {
        server.on("toOrder.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null) {
                return FitnessServer.fail("请先登录");
            }
            Map<String, Object> goods = store.find("goods", "goodsId", r.param("goodsId"));
            if (goods == null) {
                return FitnessServer.fail("商品不存在");
            }
            int amount = r.intParam("amount", 0);
            if (amount < 1) {
                return FitnessServer.fail("购买数量有误");
            }
            double price = ((Number) goods.get("goodsPrice")).doubleValue();
            LocalDateTime now = LocalDateTime.now().withNano(0);
            String id = store.newId();
            Map<String, Object> line = map("goodsId", goods.get("goodsId"), "goodsName", goods.get("goodsName"),
                    "picture", goods.get("picture"), "price", money(price), "amount", String.valueOf(amount));
            store.add("orders", "orderId", id,
                    "orderCode", "SP" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id,
                    "userId", r.param("userId"), "createDate", now.toString(), "orderMoney", money(price * amount),
                    "status", "wait_pay", "goods", Collections.singletonList(line));
            return message(FitnessServer.ok("orderId", id), "下单成功");
        });
        // The cart: what the user ordered and has not paid yet.
        server.on("myCart.jhtml", r -> {
            List<Map<String, Object>> unpaid = ordersOf(store, r.param("userId"), "wait_pay");
            return FitnessServer.ok("data", Store.page(unpaid, 1, Math.max(1, unpaid.size())));
        });
        server.on("orderPage.jhtml", r -> FitnessServer.ok("data",
                Store.page(ordersOf(store, r.param("userId"), r.param("status")), r.intParam("page", 1), PAGE_SIZE)));
        server.on("cancelOrder.jhtml", r -> move(store, r, "wait_pay", "cancel", "订单已取消", "该订单不能取消"));
        server.on("confirmOrder.jhtml", r -> move(store, r, "success", "finish", "确认收货成功", "该订单不能确认收货"));
        // Deleting an order that is over (received or cancelled).
        server.on("appOrder.jhtml", r -> {
            Map<String, Object> order = orderOf(store, r);
            if (order == null || !("finish".equals(order.get("status")) || "cancel".equals(order.get("status")))) {
                return FitnessServer.fail("该订单不能删除");
            }
            store.table("orders").remove(order);
            return message(FitnessServer.ok(), "订单已删除");
        });
        // What the pay page shows of an unpaid order, and the WeChat Pay request for it. The payment itself is
        // WeChat's, which never reaches this replacement: the order stays unpaid.
        server.on("orderPay.jhtml", r -> {
            Map<String, Object> order = orderOf(store, r);
            if (order == null) {
                return FitnessServer.fail("订单不存在");
            }
            if (!"wait_pay".equals(order.get("status"))) {
                return FitnessServer.fail("该订单不是待付款订单");
            }
            return FitnessServer.ok("data", order, "pay", FitnessServer.payOrder("prepay" + order.get("orderCode")));
        });
    }

    /** The user's orders, newest first, of one status or of all when status is null. */
    private static List<Map<String, Object>> ordersOf(Store store, String userId, String status) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : store.where("orders", "userId", userId)) {
            if (status == null || status.isEmpty() || status.equals(order.get("status"))) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> String.valueOf(b.get("createDate")).compareTo(String.valueOf(a.get("createDate"))));
        return orders;
    }

    /** The order the request names, if it is the requesting user's. */
    private static Map<String, Object> orderOf(Store store, FitnessServer.Request r) {
        Map<String, Object> order = store.find("orders", "orderId", r.param("orderId"));
        return order != null && String.valueOf(order.get("userId")).equals(r.param("userId")) ? order : null;
    }

    private static Map<String, Object> move(Store store, FitnessServer.Request r, String from, String to,
                                            String done, String refused) {
        Map<String, Object> order = orderOf(store, r);
        if (order == null || !from.equals(order.get("status"))) {
            return FitnessServer.fail(refused);
        }
        order.put("status", to);
        return message(FitnessServer.ok(), done);
    }

    private static void registerAddresses(FitnessServer server, Store store) {
        server.on("myAddress.jhtml", r -> FitnessServer.ok("data", store.where("addresses", "userId", r.param("userId"))));
        server.on("saveAddress.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null) {
                return FitnessServer.fail("请先登录");
            }
            for (String key : new String[]{"ssq", "address", "contact", "mobile"}) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请完善收货地址信息");
                }
            }
            Map<String, Object> address;
            if (r.has("addressId")) {
                address = mine(store, "addresses", "addressId", r.param("addressId"), r.param("userId"));
                if (address == null) {
                    return FitnessServer.fail("收货地址不存在");
                }
            } else {
                if (store.where("addresses", "userId", r.param("userId")).size() >= 10) {
                    return FitnessServer.fail("收货地址最多可创建10个");
                }
                address = store.add("addresses", "addressId", store.newId(), "userId", r.param("userId"), "remark", false);
            }
            // The region comes as "province city county"; a city that is its own province may come without it.
            String[] region = r.param("ssq").trim().split("\\s+");
            address.put("province", region[0]);
            address.put("city", region.length > 2 ? region[1] : region[0]);
            address.put("county", region.length > 1 ? region[region.length - 1] : "");
            address.put("address", r.param("address"));
            address.put("contact", r.param("contact"));
            address.put("mobile", r.param("mobile"));
            if (Boolean.parseBoolean(r.param("remark"))) {
                makeDefault(store, "addresses", "remark", address, r.param("userId"));
            }
            return message(FitnessServer.ok("addressId", address.get("addressId")), "保存收货地址成功");
        });
        // Both answer the user's addresses as they are afterwards.
        server.on("deleteAddress.jhtml", r -> {
            Map<String, Object> address = mine(store, "addresses", "addressId", r.param("addressId"), r.param("userId"));
            if (address == null) {
                return FitnessServer.fail("收货地址不存在");
            }
            store.table("addresses").remove(address);
            return FitnessServer.ok("data", store.where("addresses", "userId", r.param("userId")));
        });
        server.on("updateRemark.jhtml", r -> {
            Map<String, Object> address = mine(store, "addresses", "addressId", r.param("addressId"), r.param("userId"));
            if (address == null) {
                return FitnessServer.fail("收货地址不存在");
            }
            makeDefault(store, "addresses", "remark", address, r.param("userId"));
            return FitnessServer.ok("data", store.where("addresses", "userId", r.param("userId")));
        });
    }

    private static void registerReceipts(FitnessServer server, Store store) {
        server.on("receiptPage.jhtml", r -> FitnessServer.ok("data", store.where("receipts", "userId", r.param("userId"))));
        server.on("saveReceipt.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null) {
                return FitnessServer.fail("请先登录");
            }
            String type = r.param("receiptType");
            boolean normal = "normal".equals(type);
            if (!normal && !"value_added_tax".equals(type)) {
                return FitnessServer.fail("发票类型有误");
            }
            String[] required = normal ? new String[]{"receiptTitle", "receiptKind"} : COMPANY_FIELDS;
            for (String key : required) {
                if (!r.has(key)) {
                    return FitnessServer.fail("请填写完整发票信息");
                }
            }
            if (normal && !"person".equals(r.param("receiptKind")) && !"company".equals(r.param("receiptKind"))) {
                return FitnessServer.fail("发票抬头类型有误");
            }
            Map<String, Object> receipt;
            if (r.has("receiptId")) {
                receipt = mine(store, "receipts", "receiptId", r.param("receiptId"), r.param("userId"));
                if (receipt == null || !type.equals(receipt.get("receiptType"))) {
                    return FitnessServer.fail("发票信息不存在");
                }
            } else {
                receipt = store.add("receipts", "receiptId", store.newId(), "userId", r.param("userId"),
                        "receiptType", type, "receiptKind", "", "receiptTitle", "", "defaults", false);
                for (String key : COMPANY_FIELDS) {
                    receipt.put(key, "");
                }
            }
            for (String key : required) {
                receipt.put(key, r.param(key));
            }
            return message(FitnessServer.ok("receiptId", receipt.get("receiptId")), "设置成功");
        });
        // The screen sends only the profile's id here.
        server.on("deleteAll.jhtml", r -> {
            Map<String, Object> receipt = store.find("receipts", "receiptId", r.param("receiptId"));
            if (receipt == null) {
                return FitnessServer.fail("发票信息不存在");
            }
            store.table("receipts").remove(receipt);
            return message(FitnessServer.ok(), "删除成功");
        });
        server.on("defaultSet.jhtml", r -> {
            Map<String, Object> receipt = mine(store, "receipts", "receiptId", r.param("receiptId"), r.param("userId"));
            if (receipt == null) {
                return FitnessServer.fail("发票信息不存在");
            }
            makeDefault(store, "receipts", "defaults", receipt, r.param("userId"));
            return message(FitnessServer.ok(), "设置成功");
        });
    }

    /** The row of the table with that id, if it is the user's. */
    private static Map<String, Object> mine(Store store, String table, String idKey, String id, String userId) {
        Map<String, Object> row = store.find(table, idKey, id);
        return row != null && String.valueOf(row.get("userId")).equals(userId) ? row : null;
    }

    /** Makes the row the user's only default one. */
    private static void makeDefault(Store store, String table, String flag, Map<String, Object> row, String userId) {
        for (Map<String, Object> other : store.where(table, "userId", userId)) {
            other.put(flag, false);
        }
        row.put(flag, true);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static Map<String, Object> message(Map<String, Object> reply, String message) {
        reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
