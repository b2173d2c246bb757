/*
 * Holds a paged list of specialists under a result code; each row has a photo, name, items,
 * region, age and id, all strings. data.pageCount gives the total pages, and getData or getResults
 * return null when the reply lacks them.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Specialist {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int pageCount;
        private List<Results> results;

        public int getPageCount() {
            return pageCount;
        }

        public List<Results> getResults() {
            return results;
        }

        public static class Results {
            private String photo;
            private String name;
            private String items;
            private String region;
            /**
             * age is text, so sorting or comparing by age needs a parse first; as strings, "9"
             * sorts after "10".
             */
            private String age;
            private String id;

            public String getPhoto() {
                return photo;
            }

            public String getName() {
                return name;
            }

            public String getItems() {
                return items;
            }

            public String getRegion() {
                return region;
            }

            public String getAge() {
                return age;
            }

            public String getId() {
                return id;
            }
        }
    }
}
