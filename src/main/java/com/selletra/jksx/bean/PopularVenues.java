/*
 * Holds an unpaged list reply of venues under a result code; each venue has a title, address,
 * image and id. An absent data key makes getData return null rather than an empty list.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class PopularVenues {
    private int result;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String address;
        private String image;
        private String id;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }

        public String getId() {
            return id;
        }
    }
}
