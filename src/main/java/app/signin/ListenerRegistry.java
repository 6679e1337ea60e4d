package app.signin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tasks.TaskCompletionSource;

/**
 * Tracks the tasks of calls in flight; a task leaves once it is done.
 */
public final class ListenerRegistry {
    private final Map<TaskCompletionSource, Boolean> tasks = Collections.synchronizedMap(new HashMap<>());

    static Map<TaskCompletionSource, Boolean> getTasks(ListenerRegistry registry) {
        return registry.tasks;
    }

    public void addTask(TaskCompletionSource task, boolean flag) {
        tasks.put(task, Boolean.valueOf(flag));
        task.getTask().addListener(new ListenerCancelCallback(this, task));
    }
}
