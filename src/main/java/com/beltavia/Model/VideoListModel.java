/*
 * Read-only holder of a paged video list: a status plus a Video page object whose data list
 * carries the entries and whose last_page gives the final page number. The nested Video here is a
 * page, not a single clip; each clip is a Data.
 */
package com.beltavia.Model;

import java.util.List;

public class VideoListModel {

    private String status;
    private Video video;

    public String getStatus() {
        return status;
    }

    public Video getVideo() {
        return video;
    }

    public static class Video {

        private List<Data> data;
        /**
         * Number of the last page; it reads 0 when the value is missing.
         */
        private int last_page;

        public List<Data> getData() {
            return data;
        }

        public int getLast_page() {
            return last_page;
        }
    }

    /**
     * One clip: ids and the like total are ints defaulting to 0, and the rest are strings
     * defaulting to null.
     */
    public static class Data {

        private int id;
        private int user_id;
        private String slug;
        private String picture;
        private String type;
        private String thumbnail;
        private String video;
        private int total_like;

        public int getId() {
            return id;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getSlug() {
            return slug;
        }

        public String getPicture() {
            return picture;
        }

        public String getType() {
            return type;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getVideo() {
            return video;
        }

        public int getTotal_like() {
            return total_like;
        }
    }
}
