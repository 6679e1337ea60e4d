/*
 * Captures the rotation at start and interpolates straight to the absolute angle without wrapping.
 */
package org.kd.actions.interval;

import org.kd.nodes.KDNode;

/**
 * Rotates the target to an absolute angle in degrees.
 */
public class RotateTo extends IntervalAction {
    private final float to;
    private float from;

    protected RotateTo(float duration, float angle) {
        super(duration);
        this.to = angle;
    }

    public static RotateTo create(float duration, float angle) {
        return new RotateTo(duration, angle);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        from = target.getRotation();
    }

    @Override
    public void update(float t) {
        // From 350 to 10 degrees the rotation passes back through 340 degrees, not forward through
        // 20.
        target.setRotation(lerp(from, to, t));
    }
}
