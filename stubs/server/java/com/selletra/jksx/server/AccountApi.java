/*
 * The server replacement's account paths (see FitnessServer): users, SMS codes, log in and password reset.
 * An SMS code stays on the server: register and resetPass check the code the user typed against it.
 */
package com.selletra.jksx.server;

import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("sendMessage.jhtml", r -> {
            Map<String, Object> user = store.find("users", "phone", r.param("phone"));
            boolean register = Boolean.parseBoolean(r.param("register"));
            if (!r.has("phone")) {
                return FitnessServer.fail("请输入手机号");
            } else if (register && user != null) {
                return FitnessServer.fail("该手机号已注册");
            } else if (!register && user == null) {
                return FitnessServer.fail("该手机号未注册");
            }
            // No SMS goes out here, unlike a real code service: the six-digit code (zero-padded,
            // so 42 becomes "000042") is only added to the codes table, and codeMatches later
            // compares the typed code with the newest row for that phone.
            String number = String.format("%06d", RANDOM.nextInt(1000000));
            store.add("codes", "phone", r.param("phone"), "number", number);
            return FitnessServer.ok();
        });
        server.on("register.jhtml", r -> {
            if (!r.has("phone") || !r.has("password")) {
                return FitnessServer.fail("请输入手机号和密码");
            }
            if (store.find("users", "phone", r.param("phone")) != null) {
                return FitnessServer.fail("该手机号已注册");
            }
            if (!codeMatches(store, r)) {
                return FitnessServer.fail("验证码输入错误");
            }
            String id = store.newId();
            String nickName = r.has("nickName") ? r.param("nickName") : r.param("phone");
            Map<String, Object> user = store.add("users", "user_id", id, "phone", r.param("phone"),
                    "password", r.param("password"), "nick_name", nickName, "photo", "",
                    "cloudId", "im" + id, "token", "token" + id, "openId", r.param("openId"));
            return reply(user, "注册成功");
        });
        server.on("checkPhone.jhtml", r -> {
            Map<String, Object> user = store.find("users", "phone", r.param("phone"));
            return user == null ? FitnessServer.fail("该手机号未注册") : FitnessServer.ok("phone", user.get("phone"));
        });
        server.on("login.jhtml", r -> {
            Map<String, Object> user = store.find("users", "phone", r.param("phone"));
            if (user == null) {
                return FitnessServer.fail("该手机号未注册");
            }
            if (!String.valueOf(user.get("password")).equals(r.param("password"))) {
                return FitnessServer.fail("密码错误");
            }
            return reply(user, "登录成功");
        });
        server.on("resetPass.jhtml", r -> {
            Map<String, Object> user = store.find("users", "phone", r.param("phone"));
            if (user == null) {
                return FitnessServer.fail("该手机号未注册");
            }
            if (!r.has("password")) {
                return FitnessServer.fail("请输入密码");
            }
            if (!codeMatches(store, r)) {
                return FitnessServer.fail("验证码输入错误");
            }
            user.put("password", r.param("password"));
            return reply(user, "密码已重置");
        });
    }

    /** Whether the request's code is the last one sent to its phone. */
    private static boolean codeMatches(Store store, FitnessServer.Request r) {
        List<Map<String, Object>> codes = store.where("codes", "phone", r.param("phone"));
        return !codes.isEmpty() && codes.get(codes.size() - 1).get("number").equals(r.param("code"));
    }

    /** What the log-in, register and reset screens store of the user. */
    private static Map<String, Object> reply(Map<String, Object> user, String message) {
        Map<String, Object> reply = FitnessServer.ok("phone", user.get("phone"), "user_id", user.get("user_id"),
                "nick_name", user.get("nick_name"), "photo", user.get("photo"), "cloudId", user.get("cloudId"),
                "token", user.get("token"));
        reply.put("message", message);
        return reply;
    }
}
