/*
 * A progress bar whose filled width is percent/100 of the content width, drawn as a rounded
 * rectangle with a vertical white-red-black gradient. The first draw builds the gradient and
 * paints it directly; later draws pass the rect, radius, paint and the cached gradient to m_2.d.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.app.m_2;

public final class GradientProgressView extends KDView {

    private int maxPercent = 100;
    private int percent = 0;
    private int cornerRadius = 0;
    private LinearGradient gradient = null;

    public final void setRoundedCorners() {
        // The radius of 6 is used for both the x and y corner radii; the default of 0 gives square
        // corners.
        this.cornerRadius = 6;
    }

    /**
     * The value is clamped to [0, maxPercent], so -5 is stored as 0 and 150 as 100.
     */
    public final void setPercent(int percent) {
        if (percent < 0)
            percent = 0;
        else if (this.maxPercent < percent) {
            this.percent = this.maxPercent;
            return;
        }
        this.percent = percent;
    }

    @Override
    public final void cleanup() {
        super.cleanup();
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();

        int drawOptionFlags = setDrawOption(canvas);
        if (drawOptionFlags == 0) {
            canvas.restore();
            return;
        }
        paint_.setDither(true);
        paint_.setFilterBitmap(true);

        if (this.gradient != null) {
            // The fill width divides by 100, not by maxPercent. For example, width 200 at 40
            // percent gives a 200 × 40 / 100 = 80-wide rect.
            m_2.d(canvas, new RectF(0, 0, getContentSize().width * percent / 100.f, getContentSize().height), this.cornerRadius, paint_, gradient);
        } else {
            canvas.save();
            if (gradient == null) {
                // The gradient is built from the height at first draw and kept, so a later height
                // change still uses the first gradient.
                gradient = new LinearGradient(0.f, 0.f, 0.f, getContentSize().height,
                        new int[]{Color.WHITE, Color.RED, Color.BLACK},
                        null,
                        Shader.TileMode.CLAMP);
            }
            paint_.setShader(gradient);
            RectF rc = new RectF(0, 0, getContentSize().width * percent / 100.f, getContentSize().height);

            canvas.drawRoundRect(rc, this.cornerRadius, this.cornerRadius, paint_);
            // The shader is cleared again because paint_ is shared with the rest of the view's
            // drawing.
            paint_.setShader(null);
            canvas.restore();
        }

        canvas.restore();
    }

}
