package backgesture;

import android.view.View;

/**
 * Back-gesture animation for a side container: it narrows toward the edge the container is anchored
 * to as progress grows.
 */
public class HorizontalBackProgress extends BackProgressController<View> {
    public HorizontalBackProgress(View view) {
        super(view);
    }

    /**
     * Scales the width down to 0.9 at progress 1, pinned at the right edge when reverse is set and
     * at the left edge otherwise; the change runs over duration ms.
     */
    public void applyProgress(float progress, boolean reverse, int duration) {
        float width = this.view.getWidth();
        if (width <= 0.0f) {
            return;
        }
        this.view.setPivotX(reverse ? width : 0.0f);
        this.view.animate().scaleX(1.0f - 0.1f * interpolateProgress(progress)).setDuration(duration);
    }
}
