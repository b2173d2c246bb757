/*
 * Nests a result int over a Data page with pageCount and a Results list. Each Results holds poster
 * fields and its own list of Comments, each a realName paired with content.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class CircleFriends {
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
            private String image;
            private String realName;
            private String createDate;
            private String remark;
            private String path;
            /**
             * comments is null, not empty, when unset, so rendering a post's comments needs a null
             * check before looping.
             */
            private List<Comments> comments;

            public String getImage() {
                return image;
            }

            public String getRealName() {
                return realName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getRemark() {
                return remark;
            }

            public String getPath() {
                return path;
            }

            public List<Comments> getComments() {
                return comments;
            }

            /**
             * Each comment carries only the commenter's realName and the text, so it cannot be
             * tied back to a user by id.
             */
            public static class Comments {
                private String realName;
                private String content;

                public String getRealName() {
                    return realName;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
