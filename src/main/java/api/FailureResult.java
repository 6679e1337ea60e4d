package api;

import com.google.android.gms.common.api.Status;

/**
 * The exception a call's task fails with when the call ends with a failed Status.
 */
public class FailureResult extends Exception {
    public FailureResult(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
    }
}
