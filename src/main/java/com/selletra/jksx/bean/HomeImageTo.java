/*
 * Holds a result int and a list of Appindexinfun entries, each with title, image and intro
 * strings. Nothing in the class assigns these fields.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class HomeImageTo {
    private int result;
    private List<Appindexinfun> appindexinfun;

    public int getResult() {
        return result;
    }

    public List<Appindexinfun> getAppindexinfun() {
        return appindexinfun;
    }

    public static class Appindexinfun {
        private String title;
        private String image;
        private String intro;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getIntro() {
            return intro;
        }
    }
}
