/*
 * Captures the Maskable target's mask value at start and interpolates it as a float toward the
 * goal, reaching it exactly at t = 1.
 */
package org.kd.actions.interval;

import app.input.Maskable;
import org.kd.nodes.KDNode;

/**
 * Tweens the target's mask value (0 = fully shown, 255 = hidden) to the goal.
 */
public class MaskValueTo extends IntervalAction {
    private final float to;
    private float from;

    protected MaskValueTo(float duration, float value) {
        super(duration);
        this.to = value;
    }

    public static MaskValueTo create(float duration, float value) {
        return new MaskValueTo(duration, value);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        // Because the value is read at start, a repeated or reused instance tweens from the
        // current value.
        from = ((Maskable) target).getMaskValue();
    }

    /**
     * Example: from 0 to 255 at t = 0.2 sets 51.
     */
    @Override
    public void update(float t) {
        ((Maskable) target).setMaskValue(lerp(from, to, t));
    }
}
