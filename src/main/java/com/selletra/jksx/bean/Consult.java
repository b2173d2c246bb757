/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results pairs
 * content and reply strings with an expert's name, sex, age, items and region.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Consult {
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
            private String expertName;
            private String createDate;
            private String expertSex;
            /**
             * expertAge is a String, so numeric use needs parsing.
             */
            private String expertAge;
            private String expertItems;
            private String region;
            private String content;
            /**
             * reply stays null when unset, so showing an entry's reply needs a null check.
             */
            private String reply;

            public String getExpertName() {
                return expertName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getExpertSex() {
                return expertSex;
            }

            public String getExpertAge() {
                return expertAge;
            }

            public String getExpertItems() {
                return expertItems;
            }

            public String getRegion() {
                return region;
            }

            public String getContent() {
                return content;
            }

            public String getReply() {
                return reply;
            }
        }
    }
}
