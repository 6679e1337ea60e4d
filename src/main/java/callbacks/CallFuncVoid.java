/*
 * Reuses CallFunc's reflective lookup with no parameter types, so the receiver needs a public
 * no-argument method; the sender is not passed.
 */
package callbacks;

/**
 * Zero-time action that calls receiver.method() with no argument.
 */
public class CallFuncVoid extends CallFunc {

    protected CallFuncVoid(Object receiver, String method) {
        super(receiver, method);
    }

    public static CallFuncVoid create(Object receiver, String method) {
        return new CallFuncVoid(receiver, method);
    }

    @Override
    public void update(float t) {
        call(new Class<?>[0]);
    }
}
