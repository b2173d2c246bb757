/*
 * Holds a result int and one Data object with money, compTheme, gruopName and applyId.
 */
package com.selletra.jksx.bean;

public class CompApplyOrder {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * money is a primitive double, so an absent value reads as 0.0 and cannot be told apart
         * from a real zero.
         */
        private double money;
        private String compTheme;
        private String gruopName;
        private String applyId;

        public double getMoney() {
            return money;
        }

        public String getCompTheme() {
            return compTheme;
        }

        public String getGruopName() {
            return gruopName;
        }

        public String getApplyId() {
            return applyId;
        }
    }
}
