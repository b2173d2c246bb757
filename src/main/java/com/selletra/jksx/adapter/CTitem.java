/*
 * Holds a reply made of an integer result code and a list of Data entries, each giving a name, a
 * money amount and string group and competition ids; only getters are defined.
 */
package com.selletra.jksx.adapter;

import java.util.List;

public class CTitem {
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
         * Boxed Double, so getMoney can return null when no amount was set.
         */
        private Double money;
        private String groupId;
        private String compId;

        public String getName() {
            return name;
        }

        public Double getMoney() {
            return money;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getCompId() {
            return compId;
        }
    }
}
