/*
 * Holds a result int, a pageCount and a list of Data entries. Each entry has image, nickName,
 * hobby, userId and cover strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Attention {
    private int result;
    /**
     * Here pageCount sits at the top level beside the list, not inside a nested Data object as in
     * the other paged types.
     */
    private int pageCount;
    private List<Data> data;

    public int getResult() {
        return result;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String image;
        private String nickName;
        private String hobby;
        private String userId;
        private String cover;

        public String getImage() {
            return image;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHobby() {
            return hobby;
        }

        public String getUserId() {
            return userId;
        }

        public String getCover() {
            return cover;
        }
    }
}
