package pools;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Reuses objects: obtain() hands out a released one or a new one, release() takes it back.
 */
public class Pool<T> {
    private final ArrayList<T> free = new ArrayList<T>();
    private final Supplier<T> factory;

    public Pool(Supplier<T> factory) {
        this.factory = factory;
    }

    public synchronized T obtain() {
        return free.isEmpty() ? factory.get() : free.remove(free.size() - 1);
    }

    public synchronized void release(T object) {
        free.add(object);
    }
}
