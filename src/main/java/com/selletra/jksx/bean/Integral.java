/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results has typeCh
 * and createDate strings and an int score.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Integral {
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
            private String typeCh;
            private String createDate;
            /**
             * score is a primitive int, so an unset value reads as 0.
             */
            private int score;

            public String getTypeCh() {
                return typeCh;
            }

            public String getCreateDate() {
                return createDate;
            }

            public int getScore() {
                return score;
            }
        }
    }
}
