/*
 * Read-only holder for a response made of a status, a message and a list of ticket entries, each
 * with an id, title, v_price, sku, image and airtime. There are no setters or constructor, so
 * every field stays null or 0 unless it is filled by reflection, which makes the field names part
 * of the data's shape.
 */
package com.beltavia.Model;

import java.util.List;

public class TicketModel {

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
        private String v_price;
        private String sku;
        private String image;
        private String airtime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getV_price() {
            return v_price;
        }

        public String getSku() {
            return sku;
        }

        public String getImage() {
            return image;
        }

        public String getAirtime() {
            return airtime;
        }
    }
}
