/*
 * Holds one detail response: a result int, a single Entity of text fields, and a list of image
 * URLs. Nothing in the class assigns these fields, so any field left unset keeps its default: 0
 * for result, null for the rest.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class ActivityDetailPage {
    private int result;
    private Entity entity;
    /**
     * images is null, not an empty list, when it is never set, so callers iterating it need a null
     * check.
     */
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
        private String name;
        private String region;
        private String contactPhone;
        private String contactor;
        private String buildWay;
        private String fitFacility;
        private String activeItem;
        /**
         * buildDate and activeDay are plain strings, so any date handling must parse them first.
         */
        private String buildDate;
        private String activeDay;
        private String personStructure;
        /**
         * personCount is a String, so arithmetic on it needs parsing, which fails on empty or
         * non-numeric text.
         */
        private String personCount;
        private String introduce;
        private String remark;
        /**
         * lat and lng are strings that must be parsed, for example with Double.parseDouble, before
         * use as coordinates; a null value makes that parse throw.
         */
        private String lat;
        private String lng;

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getContactor() {
            return contactor;
        }

        public String getBuildWay() {
            return buildWay;
        }

        public String getFitFacility() {
            return fitFacility;
        }

        public String getActiveItem() {
            return activeItem;
        }

        public String getBuildDate() {
            return buildDate;
        }

        public String getActiveDay() {
            return activeDay;
        }

        public String getPersonStructure() {
            return personStructure;
        }

        public String getPersonCount() {
            return personCount;
        }

        public String getIntroduce() {
            return introduce;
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

    public static class Images {
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
