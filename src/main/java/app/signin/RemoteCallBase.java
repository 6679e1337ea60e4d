package app.signin;

import com.google.android.gms.common.Feature;

/**
 * A call run against a client, which may need features the client offers.
 */
public abstract class RemoteCallBase extends TaskApiCall {
    public RemoteCallBase(int type) {
        super(type);
    }

    public abstract boolean canAutoResolve(ClientContext context);

    public abstract Feature[] getRequiredFeatures(ClientContext context);
}
