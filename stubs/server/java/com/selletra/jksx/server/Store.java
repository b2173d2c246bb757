/*
 * The data of the server replacement (see FitnessServer): tables of rows kept in memory while the server runs, plus
 * the files uploaded to it. A table named T starts from the seed data in seed/T.json (a JSON array), if there is one.
 */
package com.selletra.jksx.server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> {
            InputStream in = Store.class.getResourceAsStream("/seed/" + name + ".json");
            if (in == null) {
                return new ArrayList<>();
            }
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
        });
    }

    /** The first row of the table whose key holds the value (compared as text), or null. */
    public Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Adds a row built from keys and values. */
    public Map<String, Object> add(String table, Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        table(table).add(row);
        return row;
    }

    /** One page of rows as the app's list screens read it: {pageCount, results}. */
    public static Map<String, Object> page(List<?> rows, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageCount", (rows.size() + pageSize - 1) / pageSize);
        page.put("results", rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
        return page;
    }
}
