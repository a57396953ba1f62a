/*
 * Holds a response's status and message; with no setters, both stay null unless filled by
 * reflection.
 */
package com.beltavia.Model;

public class UploadBroadcastingModel {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
