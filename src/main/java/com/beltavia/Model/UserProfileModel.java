/*
 * Read-only tree for a profile response: a Data root holds one Profile, the following, followers
 * and total_hearts counts, and a list of Video entries. Nothing here builds or checks the tree, so
 * getData, getProfile and getVideo can each return null. A reader walking down the tree must
 * expect null at every level, and the int fields read 0 when absent.
 */
package com.beltavia.Model;

import java.util.List;

public class UserProfileModel {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Root of the payload; the three counts are plain ints, so an absent count cannot be told
     * apart from a real 0.
     */
    public static class Data {

        private Profile profile;
        private int following;
        private int followers;
        private int total_hearts;
        private List<Video> video;

        public Profile getProfile() {
            return profile;
        }

        public int getFollowing() {
            return following;
        }

        public int getFollowers() {
            return followers;
        }

        public int getTotal_hearts() {
            return total_hearts;
        }

        public List<Video> getVideo() {
            return video;
        }
    }

    public static class Profile {

        private int id;
        private String name;
        private String location;
        /**
         * Age is kept as text, not as a number, so any parsing is left to whoever reads it.
         */
        private String age;
        private String email;
        private String picture;
        private String social_image;
        private String qb_id;
        private String b_casting;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getAge() {
            return age;
        }

        public String getEmail() {
            return email;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_image() {
            return social_image;
        }

        public String getQb_id() {
            return qb_id;
        }

        public String getB_casting() {
            return b_casting;
        }
    }

    /**
     * One entry of the profile's video list: video is a string, and the like and comment totals
     * are ints that default to 0.
     */
    public static class Video {

        private int id;
        private int user_id;
        private String video;
        private int total_like;
        private int total_comment;

        public int getId() {
            return id;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getVideo() {
            return video;
        }

        public int getTotal_like() {
            return total_like;
        }

        public int getTotal_comment() {
            return total_comment;
        }
    }
}
