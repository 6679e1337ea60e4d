package app.dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;
import kotlinx.coroutines.internal.Symbol;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import unnamed.StringTable;

/**
 * Array-backed lock-free queue. Head, tail and the frozen and closed flags are packed into one long state.
 * When the array is full the queue is frozen and its elements are copied into a queue of twice the capacity.
 *
 * @param <E> element type
 */
public final class LockFreeQueue<E> {
    /**
     * Capacity must be a power of two no larger than 2^30, so that index & mask wraps cleanly. For
     * 8, the mask is 7 and 8 & 7 == 0; 12 & 11 != 0 is rejected.
     */
    public LockFreeQueue(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        this.mask = capacity - 1;
        this.array = new AtomicReferenceArray<>(capacity);
        String message = StringTable.getString(2929);
        if (!(mask <= MAX_CAPACITY_MASK)) {
            throw new IllegalStateException(message);
        }
        if ((capacity & mask) != 0) {
            throw new IllegalStateException(message);
        }
    }

    private final int capacity;
    private final boolean singleConsumer;
    private final int mask;
    private final AtomicReferenceArray array;
    private volatile Object _next;
    private static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, StringTable.getString(2916));
    private volatile long _state;
    private static final AtomicLongFieldUpdater stateUpdater = AtomicLongFieldUpdater.newUpdater(LockFreeQueue.class, StringTable.getString(2652));
    public static final Symbol closed = new Symbol(StringTable.getString(2928));
    /**
     * State layout: bits 0-29 hold head, bits 30-59 hold tail, bit 60 is frozen and bit 61 is
     * closed. Indices run modulo 2^30 and are masked with capacity - 1 only to address a slot.
     */
    private static final long FROZEN_MASK = 1L << 60;
    private static final long CLOSED_MASK = 1L << 61;
    private static final long HEAD_SHIFT = 0;
    private static final long HEAD_MASK = 1073741823L << 0;
    private static final long TAIL_SHIFT = 30;
    private static final long TAIL_MASK = 1073741823L << 30;
    private static final int MAX_CAPACITY_MASK = 1073741823;

    /**
     * Tries to add an element to the queue.
     *
     * @return 0 if the element was added, 1 if the queue is frozen or has to be grown,
     *  2 if this queue is [close]d.
     */
    public final int tryAddLast(E element) {
        LockFreeQueue<E> cur = this;
        while (true) {
            long state = cur._state;
            if ((state & (FROZEN_MASK | CLOSED_MASK)) != 0L) {
                return ((state & CLOSED_MASK) != 0L)? 2 : 1;
            }
            int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
            int tail = (int) ((state & TAIL_MASK) >> TAIL_SHIFT);
            // Full when tail is two slots behind head, so at most capacity - 2 elements fit. With
            // capacity 8 and head 0, tail 6 is already full.
            if (((tail + 2) & cur.mask) == (head & cur.mask))
            {
                return 1;
            }
            if (!cur.singleConsumer && cur.array.get(tail & cur.mask) != null) {
                // the slot is still being cleared by a consumer; only large, at most half full queues retry
                if (cur.capacity < 1024 || ((tail - head) & MAX_CAPACITY_MASK) > (cur.capacity >> 1)) {
                    return 1;
                }
                continue;
            }
            // The CAS only reserves slot tail by advancing tail. The element is written after it,
            // so a consumer can briefly see null in a reserved slot.
            if (stateUpdater.compareAndSet(this, state, (state & ~TAIL_MASK) | ((long) ((tail + 1) & MAX_CAPACITY_MASK) << TAIL_SHIFT))) {
                int t = tail & cur.mask;
                cur.array.set(t, element);
                // if the queue froze meanwhile, put the element into the grown copies in place of their placeholder
                while ((cur._state & FROZEN_MASK) != 0L) {
                    cur = cur.grow();
                    Object n = cur.array.get(cur.mask & tail);
                    Object r = null;
                    // Only a placeholder carrying this exact index stands for our element.
                    // Anything else means the copy needs no update, so the loop stops.
                    if (n instanceof LockFreeTaskQueueCore.Placeholder) {
                        if (((LockFreeTaskQueueCore.Placeholder) n).index == tail) {
                            t = tail & cur.mask;
                            cur.array.set(t, element);
                            r = cur;
                        }
                    }
                    if (r == null) {
                        break;
                    }
                }
                // Returns 0 even when the element finally landed in a grown copy.
                return 0;
            }
        }
    }

    /**
     * Closes the queue.
     *
     * @return true if the queue is closed, false if it is frozen.
     */
    public final boolean close() {
        // A frozen queue is never closed here. False reports that freezing came first.
        while (true)
        {
            long state = stateUpdater.get(this);
            if ((state & CLOSED_MASK) != 0L) { // already closed!

                return true;
            }
            if ((state & FROZEN_MASK) != 0L) { // frozen

                return false;
            }
            if (stateUpdater.compareAndSet(this, state, state | CLOSED_MASK)) {
                return true;
            }
        }
    }

    public final int size() {
        long state = stateUpdater.get(this);
        // The difference is masked to 30 bits so wraparound still gives the count: head 2^30 - 1
        // and tail 1 give 2.
        return ((int) ((state & TAIL_MASK) >> TAIL_SHIFT) - (int) ((state & HEAD_MASK) >> HEAD_SHIFT)) & MAX_CAPACITY_MASK;
    }

    public final boolean isEmpty() {
        long state = stateUpdater.get(this);

        // Compares the full 30-bit indices, not slot positions.
        return (int) ((state & HEAD_MASK) >> HEAD_SHIFT) == (int) ((state & TAIL_MASK) >> TAIL_SHIFT);
    }

    /**
     * Freezing is idempotent, and every caller gets the same successor because only the first CAS
     * on _next is kept.
     */
    public final LockFreeQueue<E> grow() {
        long state;
        while (true) {
            state = stateUpdater.get(this);
            if ((state & FROZEN_MASK) != 0L) {
                break;
            }
            long frozenState = state | FROZEN_MASK;
            if (stateUpdater.compareAndSet(this, state, frozenState)) {
                state = frozenState;
                break;
            }
        }
        while (true)
        {
            LockFreeQueue<E> next = (LockFreeQueue<E>) nextUpdater.get(this);
            if (next != null) {
                return next;
            }
            LockFreeQueue<E> newQueue = new LockFreeQueue<>(capacity * 2, singleConsumer);
            int h = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
            // Each element keeps its unmasked index under the new mask. Index 9 sits in slot 1
            // with capacity 8 and in slot 9 with capacity 16.
            for (int t = (int) ((state & TAIL_MASK) >> TAIL_SHIFT); (h & mask) != (t & mask); h++) {
                Object element = array.get(h & mask);
                if (element == null) {
                    // Replacement element for null is required, because otherwise consumer going to the newQueue might
                    // read null, think that queue is empty and go away, while producer continued to work in the old queue
                    // and enqueued an element.
                    element = new LockFreeTaskQueueCore.Placeholder(h);
                }
                newQueue.array.set((h) & newQueue.mask, element);
            }
            // The copy starts with the same head and tail and is not frozen. A set closed bit
            // carries over.
            newQueue.stateUpdater.set(newQueue, state & ~FROZEN_MASK);
            // Ready! If CAS fails another thread did resize -> so be it
            while (!nextUpdater.compareAndSet(this, null, newQueue) && nextUpdater.get(this) == null) {
            }
            // loop back to return whichever queue was installed
        }
    }

    /**
     * Returns the closed marker when frozen. Returns null when empty, or when the head slot is
     * unwritten or still a placeholder.
     */
    public final Object removeFirst() {
        while (true)
        {
            long state = stateUpdater.get(this);
            if ((state & FROZEN_MASK) != 0L) {
                return (Object) LockFreeQueue.closed;
            }
            int h = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
            if ((h & mask) == (((int) ((state & TAIL_MASK) >> TAIL_SHIFT)) & mask)) {
                return null;
            }
            Object element = array.get(h & mask);
            if (element == null) {
                // slot not yet written by the producer

                if (this.singleConsumer) return null;

                // With several consumers, spins until the producer's write appears.
                continue;
            }
            if (element instanceof LockFreeTaskQueueCore.Placeholder) {
                return null; // Element not yet copied to new array
            }
            long newHead = (long) ((h + 1) & MAX_CAPACITY_MASK) << HEAD_SHIFT;
            if (stateUpdater.compareAndSet(this, state, (state & ~HEAD_MASK) | newHead)) {
                // The slot is cleared only after head moves on, which is why tryAddLast can find a
                // non-null slot at tail.
                array.set(h & mask, null);

                return element;
            }

            if (this.singleConsumer) {
                // The CAS may have failed because the queue froze:
                // advance the head in this queue or in its grown copies
                LockFreeQueue<E> cur = this;
                while (true)
                {
                    long state2 = stateUpdater.get(cur);
                    int h2 = (int) ((state2 & HEAD_MASK) >> HEAD_SHIFT);
                    Object result = null;
                    if ((state2 & FROZEN_MASK) != 0L)
                    {
                        cur = cur.grow();
                    } else if (stateUpdater.compareAndSet(cur, state2, (state2 & ~HEAD_MASK) | newHead)) {
                        cur.array.set(cur.mask & h2, null);
                        result = cur;
                    }
                    if(result != null)
                    {
                        break;
                    }
                }
                return element;
            }
        }
    }

}
