package client;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told how a client's connection attempt ended.
 */
public interface ClientCallbacks {
    void onReportServiceBinding(ConnectionResult result);
}
