/*
 * Response with a status and a list of entries, each with name, picture and social_image strings
 * and the int fields sender and receiver. Absent keys leave null, or 0 for the ints.
 */
package com.beltavia.Model;

import java.util.List;

public class FollowingModel {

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
        private String picture;
        private String social_image;
        private int sender;
        private int receiver;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_image() {
            return social_image;
        }

        public int getSender() {
            return sender;
        }

        public int getReceiver() {
            return receiver;
        }
    }
}
