/*
 * Response with status, message and a list of entries, each an int id, a title and an image. The
 * fields are private without setters, so only a deserializer that writes fields directly fills
 * them.
 */
package com.beltavia.Model;

import java.util.List;

public class CountyListModel {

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

        private int id;
        private String title;
        private String image;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
