/*
 * An abstract event carrying a payload, a priority and a code; of builds one with no code and the
 * default priority.
 */
package event;

import com.google.android.datatransport.Priority;

public abstract class Event<T> {
    public static <T> Event<T> of(T payload) {
        return new EventValue(payload);
    }

    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();
}
