/*
 * Holds a result int, one Entity of site text fields and a list of image URLs. Nothing in the
 * class assigns any field, so unset values stay null, or 0 for result.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class MonitorDetailPage {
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
        private String siteName;
        private String region;
        private String linkPhone;
        private String linkMan;
        private String grade;
        private String area;
        /**
         * workerNum and monitorNum are strings, so counting or summing them needs parsing, which
         * throws on null or non-numeric text.
         */
        private String workerNum;
        private String monitorNum;
        private String siteContent;
        private String remark;
        /**
         * lat and lng are strings that must be parsed before use as map coordinates.
         */
        private String lat;
        private String lng;

        public String getSiteName() {
            return siteName;
        }

        public String getRegion() {
            return region;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getGrade() {
            return grade;
        }

        public String getArea() {
            return area;
        }

        public String getWorkerNum() {
            return workerNum;
        }

        public String getMonitorNum() {
            return monitorNum;
        }

        public String getSiteContent() {
            return siteContent;
        }

        public String getRemark() {
            return remark;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }

    /**
     * Each image carries only a fileUrl; the list holding these is null when never set.
     */
    public static class Images {
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
