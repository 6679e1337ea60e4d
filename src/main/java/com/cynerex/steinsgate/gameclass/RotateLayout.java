/*
 * Shows its children rotated 270 degrees about its own center. Children are measured as oversized
 * squares and centered, so the content still covers the view after rotation. dispatchDraw rotates
 * the canvas before the children draw, and dispatchTouchEvent remaps each touch point with the
 * same angle so it lands on the rotated content.
 */
package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class RotateLayout extends AbsoluteLayout {
    private static final float SQ2 = 1.4142135F;

    private Matrix mForward = new Matrix();
    private Matrix mReverse = new Matrix();
    private float[] mTemp = new float[2];

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLayout(Context context) {
        super(context);
    }

    /**
     * Rotates the point about the view's center and then reflects it against the width and height.
     * At 270 degrees (sin -1, cos near 0) in a 100x200 view, the halves are 50 and 100 and a touch
     * at (10,20) maps to (|100-(-30)|, |200-190|) = (130,10). The halves are integers, so odd
     * sizes lose half a pixel.
     */
    protected void adjustCoords(float[] coords, float degrees) {
        float x0 = coords[0];
        float y0 = coords[1];
        int w = getWidth() / 2;
        int h = getHeight() / 2;

        double rad = (float) (Math.PI * degrees / 180.0F);
        float sin = (float) Math.sin(rad);
        float cos = (float) Math.cos(rad);
        float x1 = x0 - w;
        float y1 = y0 - h;

        coords[0] = Math.abs(getWidth()  - (cos * x1 - sin * y1 + w));
        coords[1] = Math.abs(getHeight() - (sin * x1 + cos * y1 + h));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.rotate(270, getWidth() / 2, getHeight() / 2);
        mForward = canvas.getMatrix();

        int right = canvas.getClipBounds().right;
        int left  = canvas.getClipBounds().left;
        int bottom = canvas.getClipBounds().bottom;
        int top    = canvas.getClipBounds().top;


        // Keeps the inverse of the rotation in mReverse next to the forward matrix.
        mForward.invert(mReverse);

        canvas.save();
        // The children draw under the rotated matrix; save and restore keep that rotation from
        // leaking into drawing after this call.
        canvas.setMatrix(mForward);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float[] coords = mTemp;
        getTop();
        getLeft();
        coords[0] = event.getX();
        coords[1] = event.getY();
        adjustCoords(coords, 270);
        // A new event carries the remapped point so the caller's event is left as it was; the copy
        // comes from the pool and is recycled after dispatch.
        MotionEvent e =
                MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                        coords[0], coords[1], event.getPressure(), event.getSize(),
                        event.getMetaState(), event.getXPrecision(), event.getYPrecision(),
                        event.getDeviceId(), event.getEdgeFlags());
        boolean handled = super.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    @SuppressLint("ParserError")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getWidth();
        int h = getHeight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // Children are larger than the view, so these offsets are negative. In a 100x200 view
            // with 282-pixel children, the left edge is -91 and the top is -41.
            int childL = (w - childW) / 2;
            int childT = (h - childH) / 2;
            int childR = childL + childW;
            int childB = childT + childH;
            child.layout(childL, childT, childR, childB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int specHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        int size = specWidth > specHeight ? specWidth : specHeight;

        // Compute size for children assuming square. This size will make sure we
// cover the screen however we rotate the view.
        int childSize = (int) (size * SQ2);
        // EXACTLY forces every child to the square size. On a 1080x1920 screen, size is 1920 and
        // childSize is 2715.
        int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

// Measure the children with new measure spec. There is no need to
// call setMeasuredDimension because super.onMeasure did that.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
