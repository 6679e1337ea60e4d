package org.kd.actions.interval;

import org.kd.nodes.KDNode;

/**
 * Rotates the target by an angle in degrees, relative to its rotation at start.
 */
public class RotateBy extends IntervalAction {
    private final float angle;
    private float from;

    protected RotateBy(float duration, float angle) {
        super(duration);
        this.angle = angle;
    }

    public static RotateBy create(float duration, float angle) {
        return new RotateBy(duration, angle);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        from = target.getRotation();
    }

    @Override
    public void update(float t) {
        target.setRotation(lerp(from, from + angle, t));
    }
}
