package org.kd.actions.interval;

/**
 * Does nothing and is done at once.
 */
public class EmptyAction extends IntervalAction {

    protected EmptyAction() {
        super(0);
    }

    public static EmptyAction create() {
        return new EmptyAction();
    }
}
