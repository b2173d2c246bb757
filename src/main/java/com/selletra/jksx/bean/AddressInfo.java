/*
 * Wraps a result int and a list of address entries. Each entry carries contact, mobile, region
 * parts, address, an addressId and a remark flag.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class AddressInfo {
    private int result;
    private List<data> data;

    public int getResult() {
        return result;
    }

    public List<data> getData() {
        return data;
    }

    /**
     * The nested class shares its lowercase name data with the list field that holds it.
     */
    public static class data {
        private String contact;
        private String mobile;
        private String province;
        private String city;
        private String county;
        private String address;
        private String addressId;
        private boolean remark;

        public String getContact() {
            return contact;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }

        public String getAddress() {
            return address;
        }

        public String getAddressId() {
            return addressId;
        }

        /**
         * The primitive field is boxed on return, so this never gives null; an unset flag reads as
         * false.
         */
        public Boolean isRemark() {
            return remark;
        }
    }
}
