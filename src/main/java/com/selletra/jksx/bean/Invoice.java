/*
 * Holds a result int and a list of Data entries. Each entry carries a receiptType, receiptKind and
 * receiptId, a defaults flag, and a group of company strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Invoice {
    private int result;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String receiptType;
        private String companyTitle;
        private String receiptTitle;
        /**
         * defaults is a primitive boolean and reads as false when unset.
         */
        private boolean defaults;
        private String receiptId;
        private String companyContent;
        private String companySn;
        private String companyAddress;
        private String companyPhone;
        private String companyBank;
        private String companyAccount;
        /**
         * receiptKind and receiptType are separate strings, and either may be null.
         */
        private String receiptKind;

        public String getReceiptType() {
            return receiptType;
        }

        public String getCompanyTitle() {
            return companyTitle;
        }

        public String getReceiptTitle() {
            return receiptTitle;
        }

        /**
         * The return is boxed from that primitive, so it is never null and can be unboxed
         * directly.
         */
        public Boolean isDefaults() {
            return defaults;
        }

        public String getReceiptId() {
            return receiptId;
        }

        public String getCompanyContent() {
            return companyContent;
        }

        public String getCompanySn() {
            return companySn;
        }

        public String getCompanyAddress() {
            return companyAddress;
        }

        public String getCompanyPhone() {
            return companyPhone;
        }

        public String getCompanyBank() {
            return companyBank;
        }

        public String getCompanyAccount() {
            return companyAccount;
        }

        public String getReceiptKind() {
            return receiptKind;
        }
    }
}
