package com.selletra.jksx.bean;

import java.util.List;

/**
 * Holds the shop page reply: a result code, advert banners with an image and a url, and categories
 * that each carry a title, an id and their own goods list. Goods are reached only through
 * Data.getGoods, so reading every item means walking each category's list in turn.
 */
public class Shopping {
    private int result;
    /**
     * adverts and data are separate lists, and either one returns null when its key is absent,
     * whatever the other holds.
     */
    private List<Adverts> adverts;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public List<Adverts> getAdverts() {
        return adverts;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Adverts {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Data {
        private String title;
        private String id;
        private List<Goods> goods;

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public List<Goods> getGoods() {
            return goods;
        }

        public static class Goods {
            private String picture;
            /**
             * goodsPrice is a double, so sums can pick up binary rounding; for example, 0.1 + 0.2
             * gives 0.30000000000000004.
             */
            private double goodsPrice;
            private String goodsName;
            private String goodsId;

            public String getPicture() {
                return picture;
            }

            public double getGoodsPrice() {
                return goodsPrice;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsId() {
                return goodsId;
            }
        }
    }
}
