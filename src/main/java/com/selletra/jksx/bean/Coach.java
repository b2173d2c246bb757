/*
 * Holds a result int, a top-level pageCount and a list of Data entries with sex, name, region,
 * items and id strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Coach {
    private int result;
    /**
     * pageCount is 0 when never set, which looks the same as a page count of zero.
     */
    private int pageCount;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String sex;
        private String name;
        private String region;
        private String items;
        private String id;

        public String getSex() {
            return sex;
        }

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public String getItems() {
            return items;
        }

        public String getId() {
            return id;
        }
    }
}
