package backgesture;

import android.animation.ValueAnimator;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

/**
 * Pushes each animated value to the layout's updateCornerRadius. The animator must produce Float values, or the
 * cast throws.
 */
public final class CornerRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClippableRoundedCornerLayout layout;

    public CornerRadiusUpdateListener(ClippableRoundedCornerLayout clippableRoundedCornerLayout) {
        this.layout = clippableRoundedCornerLayout;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.layout.updateCornerRadius(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
