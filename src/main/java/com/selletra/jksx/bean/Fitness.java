/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results has picUrl,
 * intro, title, articleId and linkUrl strings.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class Fitness {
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
            private String picUrl;
            private String intro;
            private String title;
            /**
             * articleId and linkUrl are separate fields, and either may be null when unset.
             */
            private String articleId;
            private String linkUrl;

            public String getPicUrl() {
                return picUrl;
            }

            public String getIntro() {
                return intro;
            }

            public String getTitle() {
                return title;
            }

            public String getArticleId() {
                return articleId;
            }

            public String getLinkUrl() {
                return linkUrl;
            }
        }
    }
}
