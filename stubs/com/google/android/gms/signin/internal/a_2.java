// Stands in for Google Play services' sign-in client (play-services-base): it signs in with the device's Google
// account (AccountManager, type "com.google"), or answers SIGN_IN_REQUIRED (4) when the device has none.
package com.google.android.gms.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import app.signin.ConnectionFailedListener;

import api.ConnectionCallbacks;

import auth.SignInClient;

import client.AuthAccount;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.b_2;
import com.google.android.gms.common.internal.zav;

import remote.AbstractSignInClient;

public final class a_2 extends b_2 implements SignInClient {
    private final Context context;

    public a_2(Context context, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        super(context, connectionCallbacks, failedListener);
        this.context = context;
    }

    /** Signs in on the connected client and hands the answer to callbacks. */
    public void T(AbstractSignInClient callbacks) {
        w();
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        zak response;
        if (accounts.length == 0) {
            response = new zak(new ConnectionResult(4, null, null), null);
        } else {
            ConnectionResult success = new ConnectionResult(0, null, null);
            response = new zak(success, new zav(success, new AuthAccount(accounts[0])));
        }
        callbacks.postSignInResponse(response);
    }
}
