/*
 * Keeps only the message string of a response and has no other fields.
 */
package com.beltavia.Model;

public class RegisterModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
