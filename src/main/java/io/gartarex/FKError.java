package io.gartarex;

import android.support.annotation.Keep;

/**
 * An object that might be provided when request for camera access or sending streams fail.
 *
 */

public class FKError {

    private FKError(String message) {
        this.message = message;
    }

    /**
     * Keeps the API error code. A code of 0 means no code, and toString then leaves it out.
     */
    static FKError fromApiError(ApiResponse response) {
        FKError error = new FKError(response.getError().getMessage());
        error.code = response.getError().getCode();
        return error;
    }

    static FKError fromMessage(String message) {
        return new FKError(message);
    }

    static FKError fromException(String message, Exception exception) {
        return new FKError(message + " Exception: " + exception);
    }

    static FKError fromUnexpectedResponse(String prefix, String response) {
        return new FKError(prefix + " unexpected response. Response: " + response);
    }

    static FKError fromRequestFailure(String prefix, Exception exception) {
        return new FKError(prefix + " request failed. Exception: " + exception);
    }

    private final String message;
    private int code;

    @Override
    @Keep
    public String toString() {
        // For example, "Gartarex Error - Permissions not granted." With code 404, " Code: 404" is
        // appended.
        return "Gartarex Error - " + message + (code != 0 ? " Code: " + code : "");

    }
}
