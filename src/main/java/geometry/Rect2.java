/*
 * Mutable rectangle made of a Point origin and a Size, with static helpers to build, copy and test
 * rectangles.
 */
package geometry;

/**
 * Rectangle given by its top-left origin and its size.
 */
public class Rect2 {
    public Point origin;
    public Size size;

    public Rect2() {
        origin = new Point();
        size = new Size();
    }

    public static Rect2 make(float x, float y, float width, float height) {
        Rect2 r = new Rect2();
        r.origin.x = x;
        r.origin.y = y;
        r.size.width = width;
        r.size.height = height;
        return r;
    }

    /**
     * Copies the numbers, so later changes to origin or size do not move the new rectangle.
     */
    public static Rect2 make(Point origin, Size size) {
        return make(origin.x, origin.y, size.width, size.height);
    }

    public static Rect2 copy(Rect2 r) {
        return make(r.origin.x, r.origin.y, r.size.width, r.size.height);
    }

    /**
     * Overwrites in place, keeping this rectangle's own Point and Size objects.
     */
    public void set(Rect2 r) {
        origin.x = r.origin.x;
        origin.y = r.origin.y;
        size.width = r.size.width;
        size.height = r.size.height;
    }

    /**
     * Half-open: the left and top edges are inside, the right and bottom edges are not. For
     * (0,0,10,10), (0,5) is inside and (10,5) is not.
     */
    public static boolean containsPoint(Rect2 r, Point p) {
        return p.x >= r.origin.x && p.x < r.origin.x + r.size.width
                && p.y >= r.origin.y && p.y < r.origin.y + r.size.height;
    }

    /**
     * Strict comparisons, so rectangles that only touch do not intersect. For example, (0,0,10,10)
     * and (10,0,5,5) fail at 10 < 10.
     */
    public static boolean intersects(Rect2 r1, Rect2 r2) {
        return r1.origin.x < r2.origin.x + r2.size.width && r2.origin.x < r1.origin.x + r1.size.width
                && r1.origin.y < r2.origin.y + r2.size.height && r2.origin.y < r1.origin.y + r1.size.height;
    }
}
