package api;

import android.content.Context;
import android.os.Looper;

import app.signin.ConnectionFailedListener;

import client.ClientSettings;

import com.google.android.gms.common.internal.b_2;

/**
 * Builds the client of an API for the given settings and options, reporting to the given callbacks and failure
 * listener.
 */
public interface ClientFactory {
    b_2 buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener);
}
