/*
 * Response with status, message and a list of competitions, each with an int id and name, date,
 * location and image strings. The fields are private without setters, so only a deserializer that
 * writes fields directly fills them, and absent keys leave null, or 0 for id.
 */
package com.beltavia.Model;

import java.util.List;

public class PastcompetitionListModel {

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
        private String name;
        private String date;
        private String location;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public String getLocation() {
            return location;
        }

        public String getImage() {
            return image;
        }
    }
}
