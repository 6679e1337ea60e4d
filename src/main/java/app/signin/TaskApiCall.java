/*
 * Base for remote calls identified by an int type, with hooks for execute, failure, exception and
 * listener registration.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class TaskApiCall {
    public final int type;

    public TaskApiCall(int type) {
        this.type = type;
    }

    /**
     * Builds status code 19 from the exception's simple class name and message. For example, a
     * DeadObjectException with no message gives "DeadObjectException: null".
     */
    static Status toStatus(RemoteException e) {
        String s = e.getClass().getSimpleName() + ": " + e.getLocalizedMessage();
        return new Status(19, s);
    }

    public abstract void notifyFailure(Status status);

    public abstract void notifyException(Exception e);

    public abstract void execute(ClientContext context) throws DeadObjectException;

    public abstract void notifyListener(ListenerRegistry registry, boolean flag);
}
