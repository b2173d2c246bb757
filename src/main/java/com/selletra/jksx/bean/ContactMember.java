/*
 * Pairs a contact_name with a contact_phone; neither field is assigned in this class.
 */
package com.selletra.jksx.bean;

public class ContactMember {
    private String contact_name;
    private String contact_phone;

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }
}
