package com.selletra.jksx.bean;

/**
 * Ranking page reply. Only data.pageCount is read through Gson; RankActivity reads the rows
 * of data.results itself with org.json.
 */
public class Sbhh {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int pageCount;

        public int getPageCount() {
            return pageCount;
        }
    }
}
