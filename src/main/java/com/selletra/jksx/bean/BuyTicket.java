/*
 * Nests a result int over a Data page, which holds pageCount and a Results list. Each Results also
 * carries an OrderEntity, so reading order fields takes getData, then getResults, then
 * getOrderEntity.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class BuyTicket {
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
            private String compTheme;
            private String ticketName;
            private String createDate;
            private String buyerName;
            private String buyerIdcord;
            private String buyerPhone;
            /**
             * money is a String here, so sums or comparisons need parsing first.
             */
            private String money;
            private String id;
            /**
             * orderEntity stays null when never set, so reading orderId or orderStatus through it
             * needs a null check.
             */
            private OrderEntity orderEntity;

            public String getCompTheme() {
                return compTheme;
            }

            public String getTicketName() {
                return ticketName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getBuyerName() {
                return buyerName;
            }

            public String getBuyerIdcord() {
                return buyerIdcord;
            }

            public String getBuyerPhone() {
                return buyerPhone;
            }

            public String getMoney() {
                return money;
            }

            public String getId() {
                return id;
            }

            public OrderEntity getOrderEntity() {
                return orderEntity;
            }

            public static class OrderEntity {
                private String orderId;
                /**
                 * orderStatus is kept as text, so any status test must compare strings.
                 */
                private String orderStatus;

                public String getOrderId() {
                    return orderId;
                }

                public String getOrderStatus() {
                    return orderStatus;
                }
            }
        }
    }
}
