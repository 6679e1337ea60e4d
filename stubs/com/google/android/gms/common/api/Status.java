// Stands in for Google Play services' Status (play-services-basement): the code and message a call ended with.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** A status made from a code and a message carries no resolution for the user to start. */
    public boolean hasResolution() {
        return false;
    }
}
