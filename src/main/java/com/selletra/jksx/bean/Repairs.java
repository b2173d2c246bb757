/*
 * Holds a paged reply of repair reports under a result code: data.pageCount gives the page total,
 * and each row names an equipment with its factory, type, purchase date and reported reason. Every
 * row field is a String, so buyDate comes back as the text sent and must be parsed before any date
 * comparison. An absent key reads as null.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Repairs {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int pageCount;
        private List<Results> results;

        public int getPageCount() {
            return pageCount;
        }

        public List<Results> getResults() {
            return results;
        }

        public static class Results {
            private String equipmentFactory;
            private String equipment;
            private String equipmentType;
            private String buyDate;
            private String reporteReason;

            public String getEquipmentFactory() {
                return equipmentFactory;
            }

            public String getEquipment() {
                return equipment;
            }

            public String getEquipmentType() {
                return equipmentType;
            }

            public String getBuyDate() {
                return buyDate;
            }

            public String getReporteReason() {
                return reporteReason;
            }
        }
    }
}
