// Stands in for Google Play services' zak (play-services-base): the answer to a sign-in.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;

public final class zak {
    private final ConnectionResult result;
    private final zav resolveAccountResponse;

    public zak(ConnectionResult result, zav resolveAccountResponse) {
        this.result = result;
        this.resolveAccountResponse = resolveAccountResponse;
    }

    /** How the sign-in ended. */
    public ConnectionResult H() {
        return result;
    }

    /** The resolve-account answer; null when the sign-in failed. */
    public zav I() {
        return resolveAccountResponse;
    }
}
