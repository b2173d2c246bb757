package com.selletra.jksx.bean;

/**
 * One row of the local mysteps table (id, step, time as yyyy-MM-dd), filled by DBManager.
 */
public class Steps {
    private int id;
    private int step;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
