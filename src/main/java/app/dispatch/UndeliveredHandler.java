/*
 * Wraps a callback, an element and a context into a one-argument function. Invoking it ignores its
 * argument, runs the callback through UndeliveredElements.callUndeliveredElement and returns Unit.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UndeliveredHandler extends Lambda implements Function1 {
    final Function1<Object, Unit> handler;
    final Object element;
    final CoroutineContext context;

    UndeliveredHandler(Function1<Object, Unit> handler, Object element, CoroutineContext context) {
        super(1);
        this.handler = handler;
        this.element = element;
        this.context = context;
    }

    @Override
    public final Object invoke(Object o) {
        UndeliveredElements.callUndeliveredElement(handler, element, context);
        return Unit.INSTANCE;
    }
}
