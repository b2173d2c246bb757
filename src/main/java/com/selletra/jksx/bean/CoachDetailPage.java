/*
 * Holds a result int and one Entity of text fields for a single record. Nothing in the class
 * assigns these fields.
 */
package com.selletra.jksx.bean;

public class CoachDetailPage {
    private int result;
    private Entity entity;

    public int getResult() {
        return result;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * entity stays null when never set, so every field read through getEntity needs a null check
     * first.
     */
    public static class Entity {
        private String name;
        private String address;
        private String sex;
        private String type;
        private String nation;
        private String grade;
        private String items;
        private String healthStatus;
        /**
         * phone is free text, so dialing or validating it needs any formatting handled first.
         */
        private String phone;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getSex() {
            return sex;
        }

        public String getType() {
            return type;
        }

        public String getNation() {
            return nation;
        }

        public String getGrade() {
            return grade;
        }

        public String getItems() {
            return items;
        }

        public String getHealthStatus() {
            return healthStatus;
        }

        public String getPhone() {
            return phone;
        }
    }
}
