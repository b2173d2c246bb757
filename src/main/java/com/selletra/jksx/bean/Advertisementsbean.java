/*
 * Holds a result int and a list of Appindextop entries, each an image string paired with a url
 * string.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Advertisementsbean {
    private int result;
    private List<Appindextop> appindextop;

    public int getResult() {
        return result;
    }

    public List<Appindextop> getAppindextop() {
        return appindextop;
    }

    public static class Appindextop {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
