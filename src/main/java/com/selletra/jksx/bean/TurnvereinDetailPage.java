/*
 * Read-only holder of a detail reply: a result code, one Entity of text fields and a list of
 * Images, each carrying a fileUrl. No constructor or setter assigns any field, so values arrive
 * only by reflection, such as a JSON mapper; otherwise getters return 0 or null.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class TurnvereinDetailPage {
    private int result;
    private Entity entity;
    private List<Images> images;

    public int getResult() {
        return result;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Images> getImages() {
        return images;
    }

    public static class Entity {
        private String jointName;
        private String region;
        private String contactorPhone;
        private String contactor;
        private String intro;
        /**
         * Coordinates are kept as strings, so callers must parse them and handle null or
         * non-numeric text themselves.
         */
        private String lat;
        private String lng;

        public String getJointName() {
            return jointName;
        }

        public String getRegion() {
            return region;
        }

        public String getContactorPhone() {
            return contactorPhone;
        }

        public String getContactor() {
            return contactor;
        }

        public String getIntro() {
            return intro;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }

    public static class Images {
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
