/*
 * No update override, so stepping only advances elapsed time until the duration has passed.
 */
package org.kd.actions.interval;

/**
 * Does nothing for its duration.
 */
public class DelayAction extends IntervalAction {

    protected DelayAction(float duration) {
        super(duration);
    }

    public static DelayAction create(float duration) {
        return new DelayAction(duration);
    }
}
