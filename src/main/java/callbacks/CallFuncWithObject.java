/*
 * Uses CallFunc's reflective lookup with two Object parameters: the node running the action first,
 * then the data fixed at creation, so the method must declare both as Object.
 */
package callbacks;

/**
 * Zero-time action that calls receiver.method(Object sender, Object data).
 */
public class CallFuncWithObject extends CallFunc {
    private final Object data;

    protected CallFuncWithObject(Object receiver, String method, Object data) {
        super(receiver, method);
        this.data = data;
    }

    public static CallFuncWithObject create(Object receiver, String method, Object data) {
        return new CallFuncWithObject(receiver, method, data);
    }

    @Override
    public void update(float t) {
        call(new Class<?>[] {Object.class, Object.class}, target, data);
    }
}
