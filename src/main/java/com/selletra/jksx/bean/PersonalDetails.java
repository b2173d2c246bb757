/*
 * Holds a paged reply of a person's posted entries under a result code and an attention number;
 * each entry has a circle type, path, remark and creation date. Nothing is set after construction
 * except by reflection, so a missing data or results key makes its getter return null, and callers
 * must check for that before walking the rows.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class PersonalDetails {
    private int result;
    private int attention;
    private Data data;

    public int getResult() {
        return result;
    }

    public int getAttention() {
        return attention;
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
            private String circleType;
            private String path;
            private String remark;
            private String createDate;

            public String getCircleType() {
                return circleType;
            }

            public String getPath() {
                return path;
            }

            public String getRemark() {
                return remark;
            }

            public String getCreateDate() {
                return createDate;
            }
        }
    }
}
