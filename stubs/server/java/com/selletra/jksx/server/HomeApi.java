/*
 * The server replacement's paths of the home and fitness tabs (see FitnessServer): the home tab's adverts
 * (appIndexTop.jhtml) and tiles with the notice line (appIndexInfun.jhtml), articles by category (articlePage.jhtml),
 * experts (expertPage.jhtml), questions to an expert (askExpert.jhtml, expertAskPage.jhtml) and coaches
 * (instructorPage.jhtml, instructor.jhtml). Adverts, home tiles, notices, articles, experts, coaches and the experts'
 * replies are seed data; a question asked through the app is stored unanswered in the questions table
 * (id, expertId, userId, userName, content, reply, createDate) until an expert replies.
 * A stored link without a scheme names a page of the real service's site under this server's address (the article
 * pages, mobileArticle-1-<id>.html, are not served here).
 */
package com.selletra.jksx.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

    private static final int PAGE_SIZE = 10;

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("appIndexTop.jhtml", r -> {
            List<Map<String, Object>> adverts = new ArrayList<>();
            for (Map<String, Object> row : store.table("adverts")) {
                adverts.add(row("image", row.get("image"), "url", link(server, row.get("url"))));
            }
            return FitnessServer.ok("appindextop", adverts);
        });
        server.on("appIndexInfun.jhtml", r -> {
            List<Map<String, Object>> items = new ArrayList<>(store.table("home_tiles"));
            List<String> notices = new ArrayList<>();
            for (Map<String, Object> notice : store.table("notices")) {
                notices.add(String.valueOf(notice.get("text")));
            }
            // The notice line reads all notices from one entry, split on "#".
            items.add(row("title", "陕西全民健身播报文字轮播", "image", "", "intro", String.join("#", notices)));
            return FitnessServer.ok("appindexinfun", items);
        });
        server.on("articlePage.jhtml", r -> {
            List<Map<String, Object>> articles = new ArrayList<>();
            for (Map<String, Object> article : store.where("articles", "categoryId", r.param("categoryId"))) {
                if (mentions(article, r.param("keyWord"), "title", "intro")
                        && mentions(article, r.param("keyWord1"), "title", "intro")) {
                    articles.add(row("articleId", article.get("articleId"), "title", article.get("title"),
                            "intro", article.get("intro"), "picUrl", article.get("picUrl"),
                            "linkUrl", link(server, article.containsKey("linkUrl") ? article.get("linkUrl")
                                    : "mobileArticle-1-" + article.get("articleId") + ".html")));
                }
            }
            return FitnessServer.ok("data", Store.page(articles, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("expertPage.jhtml", r -> {
            List<Map<String, Object>> experts = new ArrayList<>();
            for (Map<String, Object> expert : store.table("experts")) {
                if (mentions(expert, r.param("items"), "name", "items")) {
                    experts.add(expert);
                }
            }
            return FitnessServer.ok("data", Store.page(experts, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("askExpert.jhtml", r -> {
            if (store.find("users", "user_id", r.param("userId")) == null) {
                return FitnessServer.fail("请先登录");
            }
            if (store.find("experts", "id", r.param("id")) == null) {
                return FitnessServer.fail("专家不存在");
            }
            if (!r.has("content")) {
                return FitnessServer.fail("请输入咨询内容");
            }
            Map<String, Object> question = store.add("questions", "id", store.newId(), "expertId", r.param("id"),
                    "userId", r.param("userId"), "userName", r.param("userName"), "content", r.param("content"),
                    "reply", "", "createDate",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            return FitnessServer.ok("id", question.get("id"));
        });
        server.on("expertAskPage.jhtml", r -> {
            List<Map<String, Object>> questions = new ArrayList<>();
            for (Map<String, Object> question : store.where("questions", "userId", r.param("userId"))) {
                Map<String, Object> expert = store.find("experts", "id", question.get("expertId"));
                if (expert != null) {
                    questions.add(0, row("expertName", expert.get("name"), "expertSex", expert.get("sex"),
                            "expertAge", expert.get("age"), "expertItems", expert.get("items"),
                            "region", expert.get("region"), "content", question.get("content"),
                            "reply", question.get("reply"), "createDate", question.get("createDate")));
                }
            }
            // My questions, newest first, a page at a time.
            return FitnessServer.ok("data", Store.page(questions, r.intParam("page", 1), PAGE_SIZE));
        });
        server.on("instructorPage.jhtml", r -> {
            List<Map<String, Object>> coaches = new ArrayList<>();
            for (Map<String, Object> coach : store.table("coaches")) {
                if (mentions(coach, r.param("items"), "name", "items")) {
                    coaches.add(row("id", coach.get("id"), "name", coach.get("name"), "sex", coach.get("sex"),
                            "region", coach.get("region"), "items", coach.get("items")));
                }
            }
            // This list has its page count at the top and its rows under data.
            Map<String, Object> page = Store.page(coaches, r.intParam("page", 1), PAGE_SIZE);
            return FitnessServer.ok("pageCount", page.get("pageCount"), "data", page.get("results"));
        });
        server.on("instructor.jhtml", r -> {
            Map<String, Object> coach = store.find("coaches", "id", r.param("id"));
            return coach == null ? FitnessServer.fail("教练不存在") : FitnessServer.ok("entity", coach);
        });
    }

    /** True when the word is empty or one of the row's keys holds it. */
    private static boolean mentions(Map<String, Object> row, String word, String... keys) {
        if (word == null || word.trim().isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (String.valueOf(row.get(key)).contains(word.trim())) {
                return true;
            }
        }
        return false;
    }

    private static Object link(FitnessServer server, Object url) {
        return url == null || String.valueOf(url).contains("://") ? url : server.baseUrl() + "app_mobile/" + url;
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
