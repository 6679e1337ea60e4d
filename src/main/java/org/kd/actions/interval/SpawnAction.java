/*
 * Starts every child on the same target together, steps only the children still running, and is
 * done once all are done; its own elapsed time never advances, and copies deep-copy each child.
 */
package org.kd.actions.interval;

import org.kd.actions.base.Action;
import org.kd.nodes.KDNode;

/**
 * Runs its actions at the same time; the duration is the longest one.
 */
public class SpawnAction extends IntervalAction {
    private IntervalAction[] actions;

    protected SpawnAction(IntervalAction[] actions) {
        super(0);
        this.actions = actions;
        for (IntervalAction a : actions) {
            // Example: children of 1 s and 2.5 s give 2.5 s.
            duration = Math.max(duration, a.getDuration());
        }
    }

    /**
     * The separate first parameter guarantees at least one action; every argument must be an
     * IntervalAction or the cast throws.
     */
    public static SpawnAction create(Action first, Action... rest) {
        IntervalAction[] list = new IntervalAction[rest.length + 1];
        list[0] = (IntervalAction) first;
        for (int i = 0; i < rest.length; i++) {
            list[i + 1] = (IntervalAction) rest[i];
        }
        return new SpawnAction(list);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        for (IntervalAction a : actions) {
            a.start(target);
        }
    }

    @Override
    public boolean isDone() {
        for (IntervalAction a : actions) {
            if (!a.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void step(float dt) {
        for (IntervalAction a : actions) {
            // Skipping finished children keeps a short child from being stepped past its end while
            // longer ones still run.
            if (!a.isDone()) {
                a.step(dt);
            }
        }
    }

    /**
     * Retimes every action by the same factor, so they keep running side by side.
     */
    @Override
    public void setDuration(float duration) {
        for (IntervalAction a : actions) {
            // Children of 1 s and 2 s under a 2 s spawn, retimed to 4 s, become 2 s and 4 s; with
            // an old duration of 0, each child takes the new duration whole, which avoids dividing
            // by zero.
            a.setDuration(this.duration > 0 ? a.getDuration() * duration / this.duration : duration);
        }
        this.duration = duration;
    }

    @Override
    public IntervalAction copy() {
        SpawnAction copy = (SpawnAction) super.copy();
        // Each child is copied as well, so the copy keeps its own timing state and can run on
        // another node.
        copy.actions = new IntervalAction[actions.length];
        for (int i = 0; i < actions.length; i++) {
            copy.actions[i] = actions[i].copy();
        }
        return copy;
    }
}
