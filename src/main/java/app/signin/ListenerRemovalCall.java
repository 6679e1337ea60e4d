/*
 * Remote call of type 4 that removes the listener stored under its ApiKey in the context's
 * listener map and settles its task. When no listener is stored, handleCall completes the task
 * with FALSE. For that case the feature queries return false and null.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

import tasks.TaskCompletionSource;
import api.FailureResult;

public final class ListenerRemovalCall extends RemoteCallBase {
    protected final TaskCompletionSource completionSource;
    public final ApiKey key;

    public ListenerRemovalCall(ApiKey apiKey, TaskCompletionSource completionSource) {
        super(4);
        this.completionSource = completionSource;
        this.key = apiKey;
    }

    @Override
    public final void notifyFailure(Status status) {
        FailureResult result = new FailureResult(status);
        completionSource.d(result);
    }

    @Override
    public final void notifyException(Exception e) {
        completionSource.d(e);
    }

    @Override
    public final void execute(ClientContext context) throws DeadObjectException {
        try {
            if (false) {
                throw (DeadObjectException) null;
            }
            handleCall(context);
        } catch (DeadObjectException e) {
            notifyFailure(TaskApiCall.toStatus(e));
            throw e;
        } catch (RemoteException e) {
            notifyFailure(TaskApiCall.toStatus(e));
        } catch (RuntimeException e) {
            completionSource.d(e);
        }
    }

    @Override
    public final void notifyListener(ListenerRegistry registry, boolean flag) {
    }

    @Override
    public final boolean canAutoResolve(ClientContext context) {
        Map map = context.getListeners();
        ApiKey key = this.key;
        // HashMap lookup uses ApiKey's identity-based equals and hashCode, so only the same key
        // instance finds an entry.
        if (((HashMap) map).get(key) != null) {
            throw null;
        }
        return false;
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientContext context) {
        Map map = context.getListeners();
        ApiKey key = this.key;
        if (((HashMap) map).get(key) != null) {
            throw null;
        }
        return null;
    }

    public final void handleCall(ClientContext context) {
        Map map = context.getListeners();
        ApiKey key = this.key;
        // remove both checks for and deletes the entry. The FALSE completion runs only when remove
        // returns null.
        if (((HashMap) map).remove(key) != null) {
            throw null;
        }
        completionSource.e(Boolean.FALSE);
    }
}
