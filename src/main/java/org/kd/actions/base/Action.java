package org.kd.actions.base;

import org.kd.nodes.KDNode;

/**
 * Base of every action. ActionManager calls start(target) once, then step(dt) each frame until
 * isDone().
 */
public abstract class Action implements ArgumentReader, Cloneable {
    protected KDNode target;
    private int tag = KDNode.kKDNodeTagInvalid;

    public void start(KDNode target) {
        this.target = target;
    }

    public abstract boolean isDone();

    /**
     * Advances the action by dt seconds.
     */
    public abstract void step(float dt);

    /**
     * Applies the state at normalised time t (0 = start, 1 = end).
     */
    public void update(float t) {
    }

    public abstract void setDuration(float duration);

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Action copy() {
        try {
            return (Action) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public ArgumentReader copyAction() {
        return copy();
    }
}
