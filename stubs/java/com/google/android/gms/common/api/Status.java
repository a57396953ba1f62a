// Stand-in for Google Play services' Status: the outcome of a sign-in.
package com.google.android.gms.common.api;

public class Status {
    private final String code;

    public Status(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + code + "}";
    }
}
