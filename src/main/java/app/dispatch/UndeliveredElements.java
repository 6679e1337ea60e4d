package app.dispatch;

import app.context.ExecutionContext;
import app.core.UnitValue;
import app.exceptions.ExceptionUtils;
import app.functions.UnaryFunction;

import unnamed.StringTable;

public final class UndeliveredElements {
    public static final <E> UnaryFunction<Throwable, UnitValue> catchUndelivered(UnaryFunction<? super E, UnitValue> onUndelivered, E element, ExecutionContext context) {
        return new UndeliveredHandler((UnaryFunction) onUndelivered, element, context);
    }

    public static final <E> void callUndeliveredElement(UnaryFunction<? super E, UnitValue> onUndelivered, E element, ExecutionContext context) {
        // A failing handler is wrapped and passed on with the context instead of being thrown to
        // the caller.
        ElementDeliveryException ex = callUndeliveredElementCatching(onUndelivered, element, null);
        if (ex != null) {
            com.android.billingclient.api.m0.a(context, ex);
        }
    }

    public static final <E> ElementDeliveryException callUndeliveredElementCatching(UnaryFunction<? super E, UnitValue> onUndelivered, E element, ElementDeliveryException prev) {
        try {
            onUndelivered.invoke(element);
        } catch (Throwable e) {
            // A new failure is added to prev as suppressed. When prev is null or already has this
            // cause, a fresh wrapper naming the element is made.
            if (prev != null && prev.getCause() != e) {
                ExceptionUtils.addSuppressed(prev, e);
            } else {
                prev = new ElementDeliveryException(StringTable.getString(2931) + element, e);
            }
        }
        return prev;
    }
}
