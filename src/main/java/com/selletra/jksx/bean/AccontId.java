/*
 * Holds a cloud id string and an integer result, readable and writable both as public fields and
 * through getter and setter pairs.
 */
package com.selletra.jksx.bean;

public class AccontId {
    public String cloudId;
    public int result;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
