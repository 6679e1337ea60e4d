package service;

import android.content.Context;

import api.ApiClient;
import api.ConnectionCallbacks;

import app.signin.ConnectionFailedListener;

import com.google.android.gms.common.internal.b_2;

/**
 * A Play services client of the sign-in service that the calls in app.signin run against; its service is a
 * SignInServiceStub.
 */
public abstract class SignInClientApi extends b_2 implements ApiClient {
    protected SignInClientApi(Context context, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        super(context, connectionCallbacks, failedListener);
    }
}
