/*
 * Applies a 2D affine transform to a point in double precision and writes the result into the
 * given Point; resetPoint zeroes a point instead. For example, a = d = 2 and e = 10 map (1, 3) to
 * (12, 6).
 */
package geometry;

import com.crunchyroll.gv.steinsgate.game.R;

import org.kd.types.CGAffineTransform;

public final class PointTransforms {
    public static final int[] keylineAttrs = {R.attr.keylines, R.attr.statusBarBackground};
    public static final int[] layoutAttrs = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};

    public static void transformPoint(float x, float y, CGAffineTransform transform, Point point) {
        double px = x;
        double py = y;
        point.x = (float) (((transform.a * px) + (transform.c * py)) + transform.e);
        point.y = (float) (((transform.b * px) + (transform.d * py)) + transform.f);
    }

    public static void resetPoint(Point point) {
        point.x = 0.0f;
        point.y = 0.0f;
    }
}
