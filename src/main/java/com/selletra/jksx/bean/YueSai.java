package com.selletra.jksx.bean;

import java.util.List;

/**
 * Holds a paged list of events under a result code. Each row has an id, title, item, start and end
 * dates, place, address, a max count, a user name and id, a team code, a phone and a price.
 */
public class YueSai {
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
            private String id;
            private String title;
            private String item;
            /**
             * startDate and endDate are text, so ordering or comparing events by date needs both
             * parsed first.
             */
            private String startDate;
            private String endDate;
            private String place;
            private String address;
            /**
             * max is the only int in a row, so it can never be null: it reads 0 when the key is
             * absent.
             */
            private int max;
            private String userName;
            private String userId;
            private String teamCode;
            private String phone;
            /**
             * price is a String, unlike Shopping's double goodsPrice, so it shows as sent and
             * needs a parse before any sum.
             */
            private String price;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getItem() {
                return item;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getPlace() {
                return place;
            }

            public String getAddress() {
                return address;
            }

            public int getMax() {
                return max;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserId() {
                return userId;
            }

            public String getTeamCode() {
                return teamCode;
            }

            public String getPhone() {
                return phone;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
