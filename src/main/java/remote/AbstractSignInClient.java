package remote;

import com.google.android.gms.signin.internal.zak;

/**
 * Receives the answer to a sign-in from the sign-in client.
 */
public abstract class AbstractSignInClient {
    public abstract void postSignInResponse(zak response);
}
