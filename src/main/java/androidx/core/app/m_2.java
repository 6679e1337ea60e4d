package androidx.core.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class m_2 {

    /**
     * Fills a round rect with the shader, then takes the shader off the paint again.
     */
    public static void d(Canvas canvas, RectF rect, int radius, Paint paint, Shader shader) {
        paint.setShader(shader);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
    }
}
