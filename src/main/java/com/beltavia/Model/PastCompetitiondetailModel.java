/*
 * Response for one past competition: status, message and a Data object pairing a Competition with
 * a list of Winner entries. Competition holds ctitle, date, description, location and image, and
 * each Winner holds name, place and image. All of these are strings in private fields without
 * setters, so only a deserializer that writes fields directly fills them, and absent keys stay
 * null.
 */
package com.beltavia.Model;

import java.util.List;

public class PastCompetitiondetailModel {

    private String status;
    private String message;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private Competition competition;
        private List<Winner> winner;

        public Competition getCompetition() {
            return competition;
        }

        public List<Winner> getWinner() {
            return winner;
        }
    }

    public static class Competition {

        private String ctitle;
        /**
         * The date stays an unparsed String, and this class does no parsing.
         */
        private String date;
        private String description;
        private String location;
        private String image;

        public String getCtitle() {
            return ctitle;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getImage() {
            return image;
        }
    }

    public static class Winner {

        private String name;
        private String place;
        private String image;

        public String getName() {
            return name;
        }

        public String getPlace() {
            return place;
        }

        public String getImage() {
            return image;
        }
    }
}
