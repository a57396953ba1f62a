/*
 * Response with status, message and a list of entries holding title, descripation, image and link
 * strings. The fields are private without setters, so only a deserializer that writes fields
 * directly fills them, and absent keys stay null.
 */
package com.beltavia.Model;

import java.util.List;

public class SponserDetailModel {

    private String status;
    private String message;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String title;
        private String descripation;
        private String image;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getDescripation() {
            return descripation;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
