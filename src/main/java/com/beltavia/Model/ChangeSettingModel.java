package com.beltavia.Model;

public class ChangeSettingModel {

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

        private int id;
        private String name;
        private String email;
        private String age;
        private String slug;
        private String social_image;
        private String picture;
        private String social_type;
        private String location;
        private String status;
        private String notification;
        private String b_casting;
        private String qb_id;
        private String token;
        private String remember_token;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getAge() {
            return age;
        }

        public String getSlug() {
            return slug;
        }

        public String getSocial_image() {
            return social_image;
        }

        public String getPicture() {
            return picture;
        }

        public String getSocial_type() {
            return social_type;
        }

        public String getLocation() {
            return location;
        }

        public String getStatus() {
            return status;
        }

        public String getNotification() {
            return notification;
        }

        public String getB_casting() {
            return b_casting;
        }

        public String getQb_id() {
            return qb_id;
        }

        public String getToken() {
            return token;
        }

        public String getRemember_token() {
            return remember_token;
        }
    }
}
