/*
 * Captures both scale factors on start and tweens each axis on its own toward its goal, using the
 * same fraction of time for both.
 */
package org.kd.actions.interval;

import org.kd.nodes.KDNode;

/**
 * Scales the target from its scale at start to the goal scale.
 */
public class ScaleTo extends IntervalAction {
    private final float toX;
    private final float toY;
    private float fromX;
    private float fromY;

    protected ScaleTo(float duration, float toX, float toY) {
        super(duration);
        this.toX = toX;
        this.toY = toY;
    }

    /**
     * Uniform form: the one scale becomes both the x goal and the y goal.
     */
    public static ScaleTo create(float duration, float scale) {
        return new ScaleTo(duration, scale, scale);
    }

    public static ScaleTo create(float duration, float scaleX, float scaleY) {
        return new ScaleTo(duration, scaleX, scaleY);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        // Both axes are read at start, so a node already stretched unevenly still lands on the
        // goals.
        fromX = target.getScaleX();
        fromY = target.getScaleY();
    }

    @Override
    public void update(float t) {
        // Example: x from 1 to 2 and y from 1 to 0.5 at t = 0.5 sets 1.5 and 0.75.
        target.setScale(lerp(fromX, toX, t), lerp(fromY, toY, t));
    }
}
