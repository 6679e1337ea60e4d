package org.kd.actions.interval;

import org.kd.actions.base.Action;
import org.kd.nodes.KDNode;

/**
 * An action that lasts duration seconds and is driven by update(t), t going from 0 to 1.
 */
public abstract class IntervalAction extends Action {
    protected float duration;
    protected float elapsed;

    protected IntervalAction(float duration) {
        this.duration = duration;
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        elapsed = 0;
    }

    @Override
    public boolean isDone() {
        return elapsed >= duration;
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
    }

    /**
     * Linear from a to b, landing exactly on b at t = 1.
     */
    protected static float lerp(float a, float b, float t) {
        return t >= 1 ? b : a + (b - a) * t;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public IntervalAction copy() {
        return (IntervalAction) super.copy();
    }
}
