/*
 * Callers reach the one eagerly created instance through instance(), then take and return
 * temporary objects through the two pool getters.
 */
package graphics;

import geometry.Point;

import org.kd.types.CGAffineTransform;

import pools.Pool;

/**
 * The shared pools of temporary transforms and points.
 */
public final class PathBuilder {
    private static final PathBuilder instance = new PathBuilder();

    /**
     * When a pool is empty, it builds a fresh object with the type's no-argument constructor.
     */
    private final Pool<CGAffineTransform> transformPool = new Pool<CGAffineTransform>(CGAffineTransform::new);
    private final Pool<Point> pointPool = new Pool<Point>(Point::new);

    public static PathBuilder instance() {
        return instance;
    }

    public Pool<CGAffineTransform> transformPool() {
        return transformPool;
    }

    public Pool<Point> pointPool() {
        return pointPool;
    }
}
