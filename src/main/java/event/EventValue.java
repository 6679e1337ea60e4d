/*
 * The Event that Event.of creates. Its code is always null and its priority DEFAULT, so equality
 * and hashing depend only on the payload and the priority.
 */
package event;

import com.google.android.datatransport.Priority;

final class EventValue<T> extends Event<T> {
    private final T payload;
    private final Priority priority = Priority.DEFAULT;

    EventValue(Object obj) {
        this.payload = (T) obj;
    }

    @Override // event.Event
    public final Integer getCode() {
        return null;
    }

    @Override // event.Event
    public final T getPayload() {
        return this.payload;
    }

    @Override // event.Event
    public final Priority getPriority() {
        return this.priority;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Event) {
            Event event = (Event) obj;
            // Matches any Event, not just this class, whose code is null and whose payload and
            // priority are equal. A null payload here throws.
            if (event.getCode() == null && this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority())) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // 0xd5009d89 is 1000003 * 1000003, with the null code already folded in
        return this.priority.hashCode() ^ ((0xd5009d89 ^ this.payload.hashCode()) * 1000003);
    }

    public final String toString() {
        // Prints the code as null, matching getCode.
        return "Event{code=" + ((Object) null) + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
