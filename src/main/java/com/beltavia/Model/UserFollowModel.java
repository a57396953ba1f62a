/*
 * Holds a single message string, which stays null unless filled by reflection.
 */
package com.beltavia.Model;

public class UserFollowModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
