/*
 * Picks a new random offset only when normalised time enters a new one of count equal slices, so
 * the node holds still within a slice; once t reaches 1 it returns to the copied origin.
 */
package org.kd.actions.interval;

import geometry.Point;

import java.util.Random;

/**
 * Shakes the target around origin: count steps over the duration, each at a random offset of at
 * most amplitude pixels; it ends back at origin.
 */
public class ShakeAction extends IntervalAction {
    /**
     * One generator is shared by every instance.
     */
    private static final Random random = new Random();

    private final Point origin;
    private final int amplitude;
    private final int count;
    private int lastStep;

    protected ShakeAction(float duration, Point origin, int amplitude, int count) {
        super(duration);
        this.origin = Point.of(origin.x, origin.y);
        this.amplitude = amplitude;
        this.count = count;
    }

    public static ShakeAction create(float duration, Point origin, int amplitude, int count) {
        return new ShakeAction(duration, origin, amplitude, count);
    }

    @Override
    public void start(org.kd.nodes.KDNode target) {
        super.start(target);
        // The value -1 matches no slice, so the first update after start always moves the target.
        lastStep = -1;
    }

    @Override
    public void update(float t) {
        // IntervalAction.step passes exactly 1 once elapsed reaches the duration, and that call
        // puts the target back at the origin.
        if (t >= 1) {
            target.setPosition(origin.x, origin.y);
            return;
        }
        // Example: count 4 at t = 0.3 gives slice 1.
        int step = (int) (t * count);
        if (step != lastStep) {
            lastStep = step;
            // nextInt(2a + 1) - a gives an integer in -a..a on each axis, for example -3..3 for
            // amplitude 3.
            target.setPosition(origin.x + random.nextInt(2 * amplitude + 1) - amplitude,
                    origin.y + random.nextInt(2 * amplitude + 1) - amplitude);
        }
    }
}
