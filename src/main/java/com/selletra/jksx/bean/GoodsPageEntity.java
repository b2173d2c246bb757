/*
 * Holds a result int and a two-level list: each Data has a name, an id and its own list of Son
 * entries, which also have a name and an id.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class GoodsPageEntity {
    private int result;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String name;
        private String id;
        /**
         * son is null, not empty, when unset, so walking the second level needs a null check.
         */
        private List<Son> son;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public List<Son> getSon() {
            return son;
        }

        public static class Son {
            private String name;
            private String id;

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }
        }
    }
}
