package tasks;

import androidx.appcompat.app.b_2;

/**
 * Completes its task once: with a result (c, e) or a failure (d).
 */
public class TaskCompletionSource<T> {
    private final b_2<T> task = new b_2<>();

    public b_2<T> getTask() {
        return task;
    }

    /** Completes the task with result; a task that is done already throws IllegalStateException. */
    public void c(T result) {
        if (!task.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /** Fails the task with e unless it is done already; answers whether it did. */
    public boolean d(Exception e) {
        return task.complete(null, e);
    }

    /** Completes the task with result unless it is done already; answers whether it did. */
    public boolean e(T result) {
        return task.complete(result, null);
    }
}
