/*
 * One team as an id and a name, both strings.
 */
package com.selletra.jksx.bean;

public class Teams {
    private String tid;
    private String tname;

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }
}
