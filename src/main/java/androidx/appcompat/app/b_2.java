package androidx.appcompat.app;

import java.util.ArrayList;
import java.util.List;

import tasks.CancelListener;

/**
 * The task a TaskCompletionSource completes: its result or failure, set once, and the listeners told then.
 */
public final class b_2<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<CancelListener> listeners = new ArrayList<>();

    /** Sets the result or the failure unless the task is done already; answers whether it did. */
    public boolean complete(T result, Exception exception) {
        List<CancelListener> toTell;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CancelListener listener : toTell) {
            listener.onCancel(this);
        }
        return true;
    }

    /** Tells listener when the task is done; at once if it is done already. */
    public void addListener(CancelListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.onCancel(this);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
