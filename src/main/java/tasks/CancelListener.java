package tasks;

/**
 * Told when a task is done, whether it completed or failed.
 */
public interface CancelListener {
    void onCancel(androidx.appcompat.app.b_2 task);
}
