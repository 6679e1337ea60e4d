package org.kd.actions.interval;

import org.kd.actions.base.Action;
import org.kd.nodes.KDNode;

/**
 * Runs its actions one after another; the duration is their sum. Each action is started when
 * its turn comes, so the same instance may appear more than once.
 */
public class Sequence extends IntervalAction {
    private IntervalAction[] actions;
    private int current;

    protected Sequence(IntervalAction[] actions) {
        super(0);
        this.actions = actions;
        for (IntervalAction a : actions) {
            duration += a.getDuration();
        }
    }

    public static Sequence create(Action... actions) {
        IntervalAction[] list = new IntervalAction[actions.length];
        for (int i = 0; i < actions.length; i++) {
            list[i] = (IntervalAction) actions[i];
        }
        return new Sequence(list);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        current = 0;
        actions[0].start(target);
    }

    @Override
    public boolean isDone() {
        return current >= actions.length;
    }

    /**
     * Steps the running action; when it is done the next one starts at once, so zero-time
     * actions (callbacks) run in the same frame.
     */
    @Override
    public void step(float dt) {
        while (current < actions.length) {
            actions[current].step(dt);
            dt = 0;
            if (!actions[current].isDone()) {
                return;
            }
            current++;
            if (current < actions.length) {
                actions[current].start(target);
            }
        }
    }

    /**
     * Retimes every action by the same factor.
     */
    @Override
    public void setDuration(float duration) {
        for (IntervalAction a : actions) {
            a.setDuration(this.duration > 0 ? a.getDuration() * duration / this.duration : duration / actions.length);
        }
        this.duration = duration;
    }

    @Override
    public IntervalAction copy() {
        Sequence copy = (Sequence) super.copy();
        copy.actions = new IntervalAction[actions.length];
        for (int i = 0; i < actions.length; i++) {
            copy.actions[i] = actions[i].copy();
        }
        return copy;
    }
}
