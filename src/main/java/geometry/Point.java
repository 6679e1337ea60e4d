package geometry;

/**
 * Mutable 2-D point; the factories always return a new instance.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Point of(float x, float y) {
        return new Point(x, y);
    }

    public static Point zero() {
        return new Point();
    }

    public static boolean equalTo(Point p1, Point p2) {
        return p1.x == p2.x && p1.y == p2.y;
    }
}
