// Stands in for Google Play services' connection report adapter (play-services-basement): it turns a client's
// connection result into the client's callbacks.
package com.google.android.gms.common.internal;

import client.ClientCallbacks;

import com.google.android.gms.common.ConnectionResult;

public final class a_2 implements ClientCallbacks {
    private final b_2 client;

    public a_2(b_2 client) {
        this.client = client;
    }

    /** Success tells the connection callbacks (W, connected); a failure goes to the failure listener. */
    @Override
    public void onReportServiceBinding(ConnectionResult result) {
        if (result.isSuccess()) {
            client.connectionCallbacks.W();
        } else {
            client.failedListener.onConnectionFailed(result);
        }
    }
}
