package org.kd.actions.interval;

/**
 * One blink: a 1 s fade out; its reverse fades back in.
 */
public class BlinkAction extends FadeAction {

    protected BlinkAction(float duration, int opacity) {
        super(duration, opacity);
    }

    public static BlinkAction create() {
        return new BlinkAction(1.0f, 0);
    }

    public BlinkAction reverse() {
        return new BlinkAction(duration, opacity == 0 ? 255 : 0);
    }
}
