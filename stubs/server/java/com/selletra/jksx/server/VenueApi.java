/*
 * The server replacement's venue and place paths (see FitnessServer). Venues (venues), community activity stations
 * (stations), fitness monitoring sites (monitor_sites) and sports associations (associations) are seed data, each row
 * with its place (lat, lng), a list image (image) and the detail's photos (images).
 * The list paths answer {result, pageCount, data[{id, title, image, address, items, distance, direction}]}, nearest
 * first from the request's location ("lng,lat"); the detail paths answer {result, entity, images[{fileUrl}]}.
 */
package com.selletra.jksx.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VenueApi {

    private static final int PAGE_SIZE = 10;
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    static void register(FitnessServer server) {
        Store store = server.store;
        // type (space_type_A..), item (sport name), hobby (hobby key), environment (facility), keyWord (in the name)
        // and length (metres from the location) each narrow the venues when sent.
        server.on("fitnessPage.jhtml", r -> {
            double[] from = location(r.param("location"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> venue : store.table("venues")) {
                if (r.has("type") && !r.param("type").equals(venue.get("type"))
                        || r.has("item") && !listed(venue.get("items"), r.param("item"))
                        || r.has("hobby") && !listed(venue.get("hobby"), r.param("hobby"))
                        || r.has("environment") && !listed(venue.get("environment"), r.param("environment"))
                        || r.has("keyWord") && !String.valueOf(venue.get("name")).contains(r.param("keyWord").trim())
                        || from != null && r.has("length") && distance(from, venue) > r.intParam("length", 0)) {
                    continue;
                }
                rows.add(venue);
            }
            return page(rows, from, "name", "items", r.intParam("page", 1));
        });
        server.on("recommendFitness.jhtml", r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> venue : store.where("venues", "recommend", true)) {
                data.add(row("id", venue.get("id"), "title", venue.get("name"), "address", venue.get("region"),
                        "image", venue.get("image")));
            }
            return FitnessServer.ok("data", data);
        });
        server.on("fitness.jhtml", r -> detail(store, "venues", r.param("id"), "场馆不存在"));
        server.on("activeStationPage.jhtml", r -> nearby(store, "stations", "name", "activeItem", r));
        server.on("activeStation.jhtml", r -> detail(store, "stations", r.param("id"), "站点不存在"));
        server.on("monitorSitePage.jhtml", r -> nearby(store, "monitor_sites", "siteName", "items", r));
        server.on("monitorSite.jhtml", r -> detail(store, "monitor_sites", r.param("id"), "站点不存在"));
        server.on("jointPage.jhtml", r -> nearby(store, "associations", "jointName", "items", r));
        server.on("joint.jhtml", r -> detail(store, "associations", r.param("id"), "协会不存在"));
    }

    private static Object nearby(Store store, String table, String titleKey, String itemsKey, FitnessServer.Request r) {
        return page(store.table(table), location(r.param("location")), titleKey, itemsKey, r.intParam("page", 1));
    }

    /** One page of places as list rows, nearest first when there is a location. */
    private static Map<String, Object> page(List<Map<String, Object>> places, double[] from, String titleKey,
            String itemsKey, int pageNo) {
        List<Map<String, Object>> sorted = new ArrayList<>(places);
        if (from != null) {
            sorted.sort(Comparator.comparingDouble(place -> distance(from, place)));
        }
        Map<String, Object> page = Store.page(sorted, pageNo, PAGE_SIZE);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object o : (List<?>) page.get("results")) {
            Map<?, ?> place = (Map<?, ?>) o;
            data.add(row("id", place.get("id"), "title", place.get(titleKey), "image", place.get("image"),
                    "address", place.get("region"), "items", place.get(itemsKey),
                    "distance", from == null ? "" : distanceText(distance(from, place)),
                    "direction", from == null ? "" : direction(from, place)));
        }
        return FitnessServer.ok("pageCount", page.get("pageCount"), "data", data);
    }

    private static Map<String, Object> detail(Store store, String table, String id, String missing) {
        Map<String, Object> place = store.find(table, "id", id);
        if (place == null) {
            return FitnessServer.fail(missing);
        }
        Map<String, Object> entity = new LinkedHashMap<>(place);
        entity.remove("images");
        List<Map<String, Object>> images = new ArrayList<>();
        for (Object file : (List<?>) place.get("images")) {
            images.add(row("fileUrl", file));
        }
        return FitnessServer.ok("entity", entity, "images", images);
    }

    /** "lng,lat" as {lat, lng}, or null when absent or unreadable. */
    private static double[] location(String location) {
        try {
            String[] parts = location.split(",");
            return new double[]{Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean listed(Object list, String value) {
        return list != null && Arrays.asList(String.valueOf(list).split(",")).contains(value.trim());
    }

    private static double number(Map<?, ?> place, String key) {
        return Double.parseDouble(String.valueOf(place.get(key)));
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] from, Map<?, ?> place) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(number(place, "lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(number(place, "lng") - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** "350.0米" under a kilometre, else "1.2公里". */
    private static String distanceText(double metres) {
        return metres < 1000 ? String.format("%.1f米", metres) : String.format("%.1f公里", metres / 1000);
    }

    /** Which way the place lies from the location, as one of eight compass points. */
    private static String direction(double[] from, Map<?, ?> place) {
        double north = number(place, "lat") - from[0];
        double east = (number(place, "lng") - from[1]) * Math.cos(Math.toRadians(from[0]));
        double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
