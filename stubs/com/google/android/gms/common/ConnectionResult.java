// Stands in for Google Play services' ConnectionResult (play-services-basement): how connecting to a Play services API ended.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    private final int errorCode;
    private final String message;

    /** Error code 0 is success; the resolution is not kept (nothing here can resolve a failure). */
    public ConnectionResult(int errorCode, PendingIntent resolution, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", message=" + message + "}";
    }
}
