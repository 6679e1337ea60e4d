package api;

import com.google.android.gms.common.api.Status;

/**
 * A FailureResult whose status carries a resolution the user can start.
 */
public class SuccessResult extends FailureResult {
    public SuccessResult(Status status) {
        super(status);
    }
}
