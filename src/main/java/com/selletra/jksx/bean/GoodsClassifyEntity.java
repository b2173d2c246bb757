/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results has picture,
 * goodsName, goodsPrice, sellSum and goodsId strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class GoodsClassifyEntity {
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
            private String picture;
            private String goodsName;
            /**
             * goodsPrice is a String, so sorting or totals need parsing, which fails on empty or
             * null text.
             */
            private String goodsPrice;
            /**
             * sellSum is also a String, so comparing its text gives text order, not numeric order;
             * for example "9" sorts after "10".
             */
            private String sellSum;
            private String goodsId;

            public String getPicture() {
                return picture;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsPrice() {
                return goodsPrice;
            }

            public String getSellSum() {
                return sellSum;
            }

            public String getGoodsId() {
                return goodsId;
            }
        }
    }
}
