// Stands in for Google Play services' zav (play-services-base): the resolve-account part of a sign-in answer.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.ConnectionResult;

import client.AuthAccount;

public final class zav {
    private final ConnectionResult result;
    private final AuthAccount account;

    public zav(ConnectionResult result, AuthAccount account) {
        this.result = result;
        this.account = account;
    }

    /** How resolving the account ended. */
    public ConnectionResult H() {
        return result;
    }

    /** The signed-in account. */
    public AuthAccount I() {
        return account;
    }
}
