/*
 * Records the node's position on start and moves it in a straight line to the goal, with the same
 * fraction of time applied to both axes.
 */
package org.kd.actions.interval;

import geometry.Point;
import org.kd.nodes.KDNode;

/**
 * Moves the target from its position at start to an absolute position.
 */
public class MoveAction extends IntervalAction {
    private final Point to;
    private Point from;

    protected MoveAction(float duration, Point to) {
        super(duration);
        // Builds the goal from the caller's coordinates instead of keeping the caller's Point
        // reference.
        this.to = Point.of(to.x, to.y);
    }

    public static MoveAction create(float duration, Point to) {
        return new MoveAction(duration, to);
    }

    @Override
    public void start(KDNode target) {
        super.start(target);
        from = target.getPosition();
    }

    @Override
    public void update(float t) {
        // Example: from (0, 0) to (100, 50) at t = 0.5 sets (50, 25).
        target.setPosition(lerp(from.x, to.x, t), lerp(from.y, to.y, t));
    }
}
