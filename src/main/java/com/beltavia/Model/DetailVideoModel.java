/*
 * Response for one video: a message plus a data object that pairs the video's Details with a list
 * of Comment entries. Details hold the video, type, like and comment counts, slug and two image
 * fields, and each Comment holds slug, mess, creation time, like count, picture and social_image.
 * The fields are private with no setters, so only a deserializer that writes fields directly fills
 * them, and missing keys stay null or 0.
 */
package com.beltavia.Model;

import java.util.List;

public class DetailVideoModel {

    private String message;
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private Details details;
        /**
         * This stays null if the response has no comment key.
         */
        private List<Comment> comment;

        public Details getDetails() {
            return details;
        }

        public List<Comment> getComment() {
            return comment;
        }
    }

    public static class Details {

        private String video;
        private String type;
        private int total_like;
        private int total_comment;
        private String slug;
        private String picture;
        private String social_image;

        public String getVideo() {
            return video;
        }

        public String getType() {
            return type;
        }

        public int getTotal_like() {
            return total_like;
        }

        public int getTotal_comment() {
            return total_comment;
        }

        public String getSlug() {
            return slug;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_image() {
            return social_image;
        }
    }

    public static class Comment {

        private String slug;
        private String mess;
        private String created_at;
        /**
         * Unlike the int counts in Details, this like count is kept as a String.
         */
        private String total_like;
        private String picture;
        private String social_image;

        public String getSlug() {
            return slug;
        }

        public String getMess() {
            return mess;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getTotal_like() {
            return total_like;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_image() {
            return social_image;
        }
    }
}
