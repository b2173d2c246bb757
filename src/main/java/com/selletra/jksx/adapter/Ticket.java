/*
 * Holds a result int and a list of entries, each with name, money, compId and ticketId. Nothing in
 * the class assigns these fields.
 */
package com.selletra.jksx.adapter;

import java.util.List;

public class Ticket {
    private int result;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String name;
        /**
         * money is a boxed Double and stays null when unset, so unboxing it without a null check
         * throws NullPointerException.
         */
        private Double money;
        private String compId;
        private String ticketId;

        public String getName() {
            return name;
        }

        public Double getMoney() {
            return money;
        }

        public String getCompId() {
            return compId;
        }

        public String getTicketId() {
            return ticketId;
        }
    }
}
