/*
 * ApiClient and ServiceConnection that gives fixed answers: no features, an empty scope set, null
 * from g(), false from k() and l(), and zero from m(); f and i do nothing. The other methods throw
 * a NullPointerException when called, so callers may only use the members that return constants.
 */
package app.signin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

import checks.Preconditions;
import api.ApiClient;
import client.AuthAccount;
import client.ClientCallbacks;
import client.ConnectionListener;

public final class PlaceholderClient implements ApiClient, ServiceConnection {
    @Override
    public final boolean a() {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final Feature[] b() {
        // A new empty array is returned on each call.
        return new Feature[0];
    }

    @Override
    public final boolean c() {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final String d() {
        Preconditions.g(null);
        throw null;
    }

    @Override
    public final void e(ClientCallbacks callbacks) {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final void f(AuthAccount account, Set<Scope> scopes) {}

    @Override
    public final String g() {
        return null;
    }

    @Override
    public final Set<Scope> h() {
        // Collections.emptySet() is immutable, so callers cannot add scopes to the result.
        return Collections.emptySet();
    }

    @Override
    public final void i(ConnectionListener listener) {}

    @Override
    public final void j(String message) {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final boolean k() {
        return false;
    }

    @Override
    public final boolean l() {
        return false;
    }

    @Override
    public final int m() {
        return 0;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // If this object is bound to a service, both the connect and disconnect events throw.
        throw null;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        throw null;
    }
}
