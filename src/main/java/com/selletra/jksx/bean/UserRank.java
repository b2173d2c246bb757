/*
 * Holds a ranking list under datapersonal; each row has steps, order, photo, nickName and an int
 * praise count. steps and order arrive as strings, so ordering rows by number needs both parsed
 * first.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class UserRank {
    private List<Datapersonal> datapersonal;

    public List<Datapersonal> getDatapersonal() {
        return datapersonal;
    }

    public static class Datapersonal {
        private String steps;
        private String order;
        private String photo;
        private String nickName;
        private int praise;

        public String getSteps() {
            return steps;
        }

        public String getOrder() {
            return order;
        }

        public String getPhoto() {
            return photo;
        }

        public String getNickName() {
            return nickName;
        }

        public int getPraise() {
            return praise;
        }
    }
}
