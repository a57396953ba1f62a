/*
 * Holds one message field, filled only by deserialization that writes fields directly.
 */
package com.beltavia.Model;

public class AddCommentModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
