/*
 * Response with status, message, a list of Data entries and a User object. Each Data entry carries
 * title, des, live, stream_id and image as strings, and User carries only airtime, also a string.
 * The fields are private without setters, so only a deserializer that writes fields directly fills
 * them, and absent keys stay null.
 */
package com.beltavia.Model;

import java.util.List;

public class LiveBroadcastingModel {

    private String status;
    private String message;
    private List<Data> data;
    private User user;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    public User getUser() {
        return user;
    }

    public static class Data {

        private String title;
        private String des;
        private String live;
        private String stream_id;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public String getLive() {
            return live;
        }

        public String getStream_id() {
            return stream_id;
        }

        public String getImage() {
            return image;
        }
    }

    public static class User {

        private String airtime;

        public String getAirtime() {
            return airtime;
        }
    }
}
