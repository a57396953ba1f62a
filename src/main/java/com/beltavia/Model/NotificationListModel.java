/*
 * Response with a status and a list of entries, each holding name, text, picture and social_image
 * strings. The fields are private without setters, so only a deserializer that writes fields
 * directly fills them, and absent keys stay null.
 */
package com.beltavia.Model;

import java.util.List;

public class NotificationListModel {

    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String name;
        private String text;
        private String picture;
        private String social_image;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_image() {
            return social_image;
        }
    }
}
