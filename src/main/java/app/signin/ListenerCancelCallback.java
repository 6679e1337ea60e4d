package app.signin;

import tasks.CancelListener;
import tasks.TaskCompletionSource;

/**
 * When the task is done, removes it from the registry's tracked tasks; the task passed in is not
 * consulted.
 */
final class ListenerCancelCallback implements CancelListener {
    final ListenerRegistry listenerHolder;
    final TaskCompletionSource listener;

    ListenerCancelCallback(ListenerRegistry listenerHolder, TaskCompletionSource listener) {
        this.listenerHolder = listenerHolder;
        this.listener = listener;
    }

    @Override
    public final void onCancel(androidx.appcompat.app.b_2 cancelToken) {
        ListenerRegistry.getTasks(listenerHolder).remove(listener);
    }
}
