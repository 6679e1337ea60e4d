/*
 * Wraps an ApiMethod as a remote call of type 2 that settles one TaskCompletionSource. execute
 * runs the method on the context's client; failures settle the same source with a Status-based
 * result or an exception. notifyListener registers the source with a ListenerRegistry, and the
 * feature queries delegate to the method.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

import tasks.TaskCompletionSource;
import api.FailureResult;
import api.SuccessResult;

public final class FeatureRemoteCall extends RemoteCallBase {
    private final TaskCompletionSource completionSource;
    private final ApiMethod method;
    private final ArgumentReader statusConverter;

    public FeatureRemoteCall(ApiMethod method, TaskCompletionSource completionSource, ArgumentReader statusConverter) {
        super(2);
        this.completionSource = completionSource;
        this.method = method;
        this.statusConverter = statusConverter;
        // This runs after the fields are set, so a method whose auto-resolve flag is on is refused
        // at construction.
        if (method.isAutoResolve()) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final void notifyFailure(Status status) {
        ArgumentReader converter = this.statusConverter;
        TaskCompletionSource completionSource = this.completionSource;
        // The converter must be non-null even though nothing else uses it; status.hasResolution() chooses
        // between SuccessResult and FailureResult.
        Objects.requireNonNull(converter);
        completionSource.d(status.hasResolution() ? new SuccessResult(status) : new FailureResult(status));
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
            method.execute(context.getClient(), completionSource);
        } catch (DeadObjectException ex) {
            throw ex;
        } catch (RemoteException ex) {
            notifyFailure(TaskApiCall.toStatus(ex));
        } catch (RuntimeException ex) {
            // Runtime errors from the method settle the task with the exception instead of
            // propagating.
            completionSource.d(ex);
        }
    }

    @Override
    public final void notifyListener(ListenerRegistry listenerHolder, boolean z) {
        listenerHolder.addTask(completionSource, z);
    }

    @Override
    public final boolean canAutoResolve(ClientContext context) {
        return method.isAutoResolve();
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientContext context) {
        return method.getFeatures();
    }
}
