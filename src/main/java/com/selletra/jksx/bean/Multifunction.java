/*
 * Holds a paged list reply: a result code, a page count and rows of entries. No field has a
 * setter, so values can only be filled by reflection. An absent key leaves an int at 0 and a
 * reference at null.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Multifunction {
    private int result;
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
        /**
         * title, distance and direction are public. distance and direction have no getter, so
         * callers read them as fields.
         */
        public String title;
        public String distance;
        public String direction;
        private String image;
        private String address;
        private String items;
        private String id;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getAddress() {
            return address;
        }

        public String getItems() {
            return items;
        }

        public String getId() {
            return id;
        }
    }
}
