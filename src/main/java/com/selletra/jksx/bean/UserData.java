/*
 * Holds a profile as text: nickname, gender, height, weight, hobby, photo, approvestatus and type.
 * Unlike most beans here, it has no result code. height and weight must be parsed before any
 * arithmetic.
 */
package com.selletra.jksx.bean;

public class UserData {
    private String nickname;
    private String gender;
    private String height;
    private String weight;
    private String hobby;
    private String photo;
    private String approvestatus;
    private String type;

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getHobby() {
        return hobby;
    }

    public String getPhoto() {
        return photo;
    }

    public String getApprovestatus() {
        return approvestatus;
    }

    public String getType() {
        return type;
    }
}
