// Stands in for Google Play services' base client (BaseGmsClient, play-services-basement): a connection to a Play
// services API. The API answers in-process here, so connecting needs only the Play services app on the device.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import app.signin.ConnectionFailedListener;

import api.ConnectionCallbacks;

import client.ClientCallbacks;

import com.google.android.gms.common.ConnectionResult;

public abstract class b_2 {
    private final Context context;
    final ConnectionCallbacks connectionCallbacks;
    final ConnectionFailedListener failedListener;
    private boolean connected;

    protected b_2(Context context, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** Connects and reports the result to callbacks: SERVICE_MISSING (1) when Play services is not installed. */
    public void e(ClientCallbacks callbacks) {
        ConnectionResult result;
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            connected = true;
            result = new ConnectionResult(0, null, null);
        } catch (PackageManager.NameNotFoundException e) {
            result = new ConnectionResult(1, null, null);
        }
        callbacks.onReportServiceBinding(result);
    }

    /** Disconnects. */
    public void o() {
        connected = false;
    }

    /** The connected service; it answers in-process, through this client. */
    public Object w() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return this;
    }
}
