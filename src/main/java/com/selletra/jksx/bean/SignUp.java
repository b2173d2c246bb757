/*
 * Holds a paged list of sign-ups under a result code. Each row carries the competition theme,
 * group name, creation date, the applicant's name, id card number and phone, money, dress code, an
 * emergency contact and that contact's phone, the apply id, and a nested order with its own id and
 * status. Every row value is a String except orderEntity.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class SignUp {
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
            private String gruopName;
            private String createDate;
            private String applyName;
            private String applyIdcard;
            private String applyPhone;
            /**
             * money is text here, while PayOrder.Data.getMoney returns a double, so any sum across
             * the two needs a parse first.
             */
            private String money;
            private String dressCode;
            private String sosLinkMan;
            private String sosLinkPhone;
            private String applyId;
            /**
             * orderEntity is null when the row has no order object, so a chain like
             * getOrderEntity().getOrderStatus() must check it first.
             */
            private OrderEntity orderEntity;

            public String getCompTheme() {
                return compTheme;
            }

            public String getGruopName() {
                return gruopName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getApplyName() {
                return applyName;
            }

            public String getApplyIdcard() {
                return applyIdcard;
            }

            public String getApplyPhone() {
                return applyPhone;
            }

            public String getMoney() {
                return money;
            }

            public String getDressCode() {
                return dressCode;
            }

            public String getSosLinkMan() {
                return sosLinkMan;
            }

            public String getSosLinkPhone() {
                return sosLinkPhone;
            }

            public String getApplyId() {
                return applyId;
            }

            public OrderEntity getOrderEntity() {
                return orderEntity;
            }

            /**
             * One order linked to a sign-up row. Its id and status are both strings, so status
             * checks compare text.
             */
            public static class OrderEntity {
                private String orderId;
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
