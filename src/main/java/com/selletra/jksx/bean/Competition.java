/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results holds about
 * a dozen text fields, an id and two status strings. Nothing in the class assigns any of them.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Competition {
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
            private String image;
            private String theme;
            /**
             * startDate and endDate are strings, so ordering or comparing them needs parsing into
             * dates first.
             */
            private String startDate;
            private String endDate;
            /**
             * total is a String, so any count or amount derived from it needs parsing.
             */
            private String total;
            private String place;
            private String sponsor;
            private String undertake;
            private String linkMan;
            private String linkPhone;
            private String remark;
            private String intro;
            private String id;
            /**
             * isApply and isTicket are kept as strings, not booleans, so tests on them must
             * compare text, and null must be handled when unset.
             */
            private String isApply;
            private String isTicket;
            /**
             * link is a plain string with no format check here, so it may be null or empty.
             */
            private String link;

            public String getImage() {
                return image;
            }

            public String getTheme() {
                return theme;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getTotal() {
                return total;
            }

            public String getPlace() {
                return place;
            }

            public String getSponsor() {
                return sponsor;
            }

            public String getUndertake() {
                return undertake;
            }

            public String getLinkMan() {
                return linkMan;
            }

            public String getLinkPhone() {
                return linkPhone;
            }

            public String getRemark() {
                return remark;
            }

            public String getIntro() {
                return intro;
            }

            public String getId() {
                return id;
            }

            public String getIsApply() {
                return isApply;
            }

            public String getIsTicket() {
                return isTicket;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
