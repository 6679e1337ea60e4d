package org.kd.actions.base;

import org.kd.nodes.KDNode;

/**
 * Restarts its action each time it is done; never done itself.
 */
public class RepeatForever extends Action {
    private Action action;

    protected RepeatForever(Action action) {
        this.action = action;
    }

    public static RepeatForever create(Action action) {
        return new RepeatForever(action);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        action.start(target);
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void step(float dt) {
        action.step(dt);
        if (action.isDone()) {
            action.start(target);
        }
    }

    @Override
    public void setDuration(float duration) {
        action.setDuration(duration);
    }

    /** The copy gets its own inner action, so it can run on another node. */
    @Override
    public Action copy() {
        RepeatForever copy = (RepeatForever) super.copy();
        copy.action = action.copy();
        return copy;
    }
}
