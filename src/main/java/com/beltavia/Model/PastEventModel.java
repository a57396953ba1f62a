/*
 * Response with status, message and a list of events, each holding title, address and image
 * strings. The fields are private without setters, so only a deserializer that writes fields
 * directly fills them, and absent keys stay null.
 */
package com.beltavia.Model;

import java.util.List;

public class PastEventModel {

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
        private String address;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }
    }
}
