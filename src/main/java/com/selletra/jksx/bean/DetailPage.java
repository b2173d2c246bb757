/*
 * Holds a result int, one Entity of text fields and a list of image URLs. Any field left unset
 * stays null, or 0 for result.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class DetailPage {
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
        private String name;
        private String region;
        /**
         * chargingStandard is free text, not a number, so it can be shown as is but not used for
         * calculation.
         */
        private String chargingStandard;
        private String contactPhone;
        private String openDate;
        /**
         * lat and lng are strings, so they must be parsed before use as coordinates, and a null
         * value makes that parse throw.
         */
        private String lat;
        private String lng;

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public String getChargingStandard() {
            return chargingStandard;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getOpenDate() {
            return openDate;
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
