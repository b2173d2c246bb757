/*
 * Holds a payment reply: a result code and one order whose money is a double, with the theme,
 * ticket name and id as text. If the reply has no data object, getData returns null, so check it
 * before reading the order.
 */
package com.selletra.jksx.bean;

public class PayOrder {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private double money;
        private String compTheme;
        private String ticketName;
        private String id;

        public double getMoney() {
            return money;
        }

        public String getCompTheme() {
            return compTheme;
        }

        public String getTicketName() {
            return ticketName;
        }

        public String getId() {
            return id;
        }
    }
}
