package callbacks;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.kd.actions.interval.IntervalAction;

/**
 * Zero-time action that calls the public method of the given name on its receiver, passing the
 * node that runs the action: receiver.method(Object sender).
 */
public class CallFunc extends IntervalAction {
    protected final Object receiver;
    protected final String method;

    protected CallFunc(Object receiver, String method) {
        super(0);
        this.receiver = receiver;
        this.method = method;
    }

    public static CallFunc create(Object receiver, String method) {
        return new CallFunc(receiver, method);
    }

    @Override
    public void update(float t) {
        call(new Class<?>[] {Object.class}, target);
    }

    /**
     * Looks the method up by name and parameter types and calls it. A name the receiver's class
     * does not have is logged and nothing is called.
     */
    protected void call(Class<?>[] types, Object... args) {
        try {
            receiver.getClass().getMethod(method, types).invoke(receiver, args);
        } catch (NoSuchMethodException e) {
            Log.e("CallFunc", "callback not found", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
