package app;

import android.graphics.Canvas;

/**
 * What the render thread calls on each pass.
 */
public interface GameLoop {
    void onSurfaceInit();

    void onSurfaceResize(int width, int height, boolean animated);

    void drawFrame(Canvas canvas);
}
