/*
 * Turns one script parameter into an int: the engine's PARAM fetches it from the vector by index,
 * it is converted to text, the engine evaluates that text as an expression, and the result is
 * converted to an int.
 */
package com.cynerex.steinsgate.gameclass;

import java.util.Vector;

public final class ParamEvaluator {

    //===========================================================================
    public static int evaluateIntParam(
            final GameEngine engine,
            final Vector vector,
            final int index) {

        final Object obj = engine.PARAM(vector, index);
        final String str = GlobalMacro.toStringAny(obj);

        final Object value = engine.evaluate(str);

        return GlobalMacro.ObjectToInt(value);
    }
}
