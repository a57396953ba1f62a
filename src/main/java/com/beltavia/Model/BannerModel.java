/*
 * Response carrying status, message and a list of banners, each only an image name that
 * ViewPagerAdapter appends to the competition image URL.
 */
package com.beltavia.Model;

import java.util.List;

public class BannerModel {

    private String status;
    private String message;
    private List<Banner> banner;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public static class Banner {

        private String image;

        public String getImage() {
            return image;
        }
    }
}
