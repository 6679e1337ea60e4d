/*
 * Reads the Opacity target's value when started and, on each update, writes a value interpolated
 * toward the goal.
 */
package org.kd.actions.interval;

import app.input.Opacity;
import org.kd.nodes.KDNode;

/**
 * Tweens the target's opacity (0..255) from its value at start to the goal.
 */
public class FadeAction extends IntervalAction {
    protected int opacity;
    private int from;

    protected FadeAction(float duration, int opacity) {
        super(duration);
        this.opacity = opacity;
    }

    public static FadeAction create(float duration, int opacity) {
        return new FadeAction(duration, opacity);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        // Taking the start value here, not at construction, makes each start fade from wherever
        // the node is at that moment.
        from = ((Opacity) target).getOpacity();
    }

    /**
     * The float is truncated: 255 to 0 at t = 0.5 gives 127.5, written as 127; at t = 1 lerp
     * returns the goal exactly.
     */
    @Override
    public void update(float t) {
        ((Opacity) target).setOpacity((int) lerp(from, opacity, t));
    }
}
