/*
 * Restarts one interval action on the same target each time it finishes, until it has finished
 * times times; copies get their own inner action.
 */
package org.kd.actions.interval;

import org.kd.nodes.KDNode;

/**
 * Runs an action a number of times in a row.
 */
public class Repeat extends IntervalAction {
    private IntervalAction action;
    private final int times;
    private int count;

    protected Repeat(IntervalAction action, int times) {
        // A 0.5 s action repeated 3 times gives 1.5 s; this only feeds getDuration, since
        // completion is counted in runs.
        super(action.getDuration() * times);
        this.action = action;
        this.times = times;
    }

    public static Repeat create(IntervalAction action, int times) {
        return new Repeat(action, times);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        count = 0;
        action.start(target);
    }

    @Override
    public boolean isDone() {
        // Completion is decided by finished runs, because step never advances this action's own
        // elapsed time.
        return count >= times;
    }

    @Override
    public void step(float dt) {
        // Time beyond the end of a run is not carried into the next run, because restarting resets
        // the inner elapsed time to 0.
        action.step(dt);
        if (action.isDone()) {
            count++;
            // After the last run the inner action is not restarted, so it stays finished.
            if (count < times) {
                action.start(target);
            }
        }
    }

    @Override
    public void setDuration(float duration) {
        // Splits the new total evenly between runs: 3 s over 3 runs gives 1 s each.
        action.setDuration(duration / times);
        this.duration = duration;
    }

    @Override
    public IntervalAction copy() {
        Repeat copy = (Repeat) super.copy();
        copy.action = action.copy();
        return copy;
    }
}
