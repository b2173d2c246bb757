package com.selletra.jksx.bean;

import java.util.List;

/**
 * Holds a paged reply of running records: a result code, data.pageCount, and rows with a start
 * time, length, power, speed, position, address and times. Every row value except times is a
 * String, so arithmetic on length or speed needs parsing first.
 */
public class RunningRecord {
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
            private String startTime;
            private String length;
            private String power;
            private String speed;
            /**
             * latLng holds both coordinates in one String, and splitting them is left to the
             * reader.
             */
            private String latLng;
            private String address;
            /**
             * times is a long, so values past the int range still fit. A missing key reads as 0.
             */
            private long times;

            public String getStartTime() {
                return startTime;
            }

            public String getLength() {
                return length;
            }

            public String getPower() {
                return power;
            }

            public String getSpeed() {
                return speed;
            }

            public String getLatLng() {
                return latLng;
            }

            public String getAddress() {
                return address;
            }

            public long getTimes() {
                return times;
            }
        }
    }
}
