/*
 * Runs an onUndelivered callback for an element and routes any exception it throws. The exception
 * goes either to the context's coroutine exception handler, or into an UndeliveredElementException
 * that callers can pass back in to collect failures from several elements.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.Unit;
import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.UndeliveredElementException;

import unnamed.StringTable;

public final class UndeliveredElements {
    public static final <E> Function1<Throwable, Unit> catchUndelivered(Function1<? super E, Unit> onUndelivered, E element, CoroutineContext context) {
        return new UndeliveredHandler((Function1) onUndelivered, element, context);
    }

    public static final <E> void callUndeliveredElement(Function1<? super E, Unit> onUndelivered, E element, CoroutineContext context) {
        UndeliveredElementException ex = callUndeliveredElementCatching(onUndelivered, element, null);
        if (ex != null) {
            CoroutineExceptionHandlerKt.handleCoroutineException(context, ex);
        }
    }

    /**
     * Returns prev unchanged when the callback succeeds. If the callback throws, the throwable is
     * added as suppressed to prev; it becomes a new exception naming the element instead when prev
     * is null or already has that throwable as its cause.
     */
    public static final <E> UndeliveredElementException callUndeliveredElementCatching(Function1<? super E, Unit> onUndelivered, E element, UndeliveredElementException prev) {
        try {
            onUndelivered.invoke(element);
        } catch (Throwable e) {
            if (prev != null && prev.getCause() != e) {
                ExceptionsKt.addSuppressed(prev, e);
            } else {
                prev = new UndeliveredElementException(StringTable.getString(2931) + element, e);
            }
        }
        return prev;
    }
}
