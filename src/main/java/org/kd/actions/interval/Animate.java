/*
 * Maps normalised time to a frame index and shows that frame on the target, which must be an
 * AnimatedImageView.
 */
package org.kd.actions.interval;

import java.util.ArrayList;

import org.kd.layers.AnimatedImageView;
import org.kd.nodes.Animation;
import org.kd.nodes.Frame;

/**
 * Shows the frames of an Animation one after another over the duration.
 */
public class Animate extends IntervalAction {
    private final Animation animation;

    protected Animate(float duration, Animation animation) {
        super(duration);
        this.animation = animation;
    }

    public static Animate create(float duration, Animation animation) {
        return new Animate(duration, animation);
    }

    @Override
    public void update(float t) {
        // The index is floor(t * n) capped at n - 1, so each frame gets an equal share of time;
        // with 4 frames, t = 0.6 gives frame 2 and t = 1 gives 3, not 4.
        ArrayList<Frame> frames = animation.getFrames();
        int n = frames.size();
        ((AnimatedImageView) target).setDisplayFrame(frames.get(Math.min(n - 1, (int) (t * n))));
    }
}
