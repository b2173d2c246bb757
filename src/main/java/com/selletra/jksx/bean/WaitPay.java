/*
 * Holds a paged list of unpaid orders under a result code. Each order has an id, a code, a
 * creation date, a total and its own goods list; each goods entry has a picture, name, price and
 * amount. Every value below Data is a String, so totals and counts need parsing before any
 * arithmetic.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class WaitPay {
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
            private String orderId;
            private String orderCode;
            private String createDate;
            /**
             * orderMoney is the total as sent; nothing here recomputes it from the goods below.
             */
            private String orderMoney;
            private List<Goods> goods;

            public String getOrderId() {
                return orderId;
            }

            public String getOrderCode() {
                return orderCode;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getOrderMoney() {
                return orderMoney;
            }

            public List<Goods> getGoods() {
                return goods;
            }

            public static class Goods {
                private String picture;
                private String goodsName;
                /**
                 * price and amount are text, so a line total needs both parsed; for example,
                 * "19.90" and "2" give 39.80.
                 */
                private String price;
                private String amount;

                public String getPicture() {
                    return picture;
                }

                public String getGoodsName() {
                    return goodsName;
                }

                public String getPrice() {
                    return price;
                }

                public String getAmount() {
                    return amount;
                }
            }
        }
    }
}
