package app.dispatch;

import app.context.ExecutionContext;
import app.core.UnitValue;
import app.functions.UnaryFunction;
import app.lambda.FunctionBase;

/**
 * Ignores its invoke argument and hands the stored element and context to callUndeliveredElement.
 */
final class UndeliveredHandler extends FunctionBase implements UnaryFunction {
    final UnaryFunction<Object, UnitValue> handler;
    final Object element;
    final ExecutionContext context;

    UndeliveredHandler(UnaryFunction<Object, UnitValue> handler, Object element, ExecutionContext context) {
        super(1);
        this.handler = handler;
        this.element = element;
        this.context = context;
    }

    @Override
    public final Object invoke(Object o) {
        UndeliveredElements.callUndeliveredElement(handler, element, context);
        return UnitValue.INSTANCE;
    }
}
