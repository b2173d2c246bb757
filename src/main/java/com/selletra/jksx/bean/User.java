/*
 * Holds a user's summary: a result code, an image, a rank as text, and the ints praiseNum, initial
 * and wristSteps. Each int field reads 0 when its key is absent.
 */
package com.selletra.jksx.bean;

public class User {
    private int result;
    private String image;
    private String rank;
    private int praiseNum;
    private int initial;
    private int wristSteps;

    public int getResult() {
        return result;
    }

    public String getImage() {
        return image;
    }

    public String getRank() {
        return rank;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getInitial() {
        return initial;
    }

    public int getWristSteps() {
        return wristSteps;
    }
}
