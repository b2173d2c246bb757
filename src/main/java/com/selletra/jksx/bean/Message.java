/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results has an int
 * isRead and type, title, createDate and mid strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Message {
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
            /**
             * isRead is a primitive int, so an unset value reads as 0.
             */
            private int isRead;
            private String type;
            private String title;
            private String createDate;
            private String mid;

            public int getIsRead() {
                return isRead;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getMid() {
                return mid;
            }
        }
    }
}
