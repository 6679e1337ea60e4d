/*
 * Animates a bottom container through a back gesture. Updates shrink it toward its bottom edge
 * while its children are counter-scaled vertically, cancel springs the scale back to 1, and commit
 * slides it down by its visible height. The shrink limits come from two dimension resources,
 * turned into scale fractions of the view's size. Progress updates are ignored until
 * startBackProgress2 stores an event.
 */
package backgesture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;

import com.google.android.material.animation.AnimationUtils;

import com.crunchyroll.gv.steinsgate.game.R;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import numeric.FloatOps;

public final class BottomContainerBackProgress extends BackProgressController<View> {
    private final float maxScaleXDistance;
    private final float maxScaleYDistance;

    public BottomContainerBackProgress(View view) {
        super(view);
        Resources resources = view.getResources();
        this.maxScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Returns every scale of the container and its children to 1 in parallel on a fast-out-slow-in
     * curve; each caller sets its own duration.
     */
    private Animator createRestoreAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1.0f));
        View container = this.view;
        if (container instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) container;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(viewGroup.getChildAt(index), View.SCALE_Y, 1.0f));
            }
        }
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        return animatorSet;
    }

    public final void animateCancelBackProgress() {
        if (cancelBackProgress2() == null) {
            return;
        }
        Animator createRestoreAnimator = createRestoreAnimator();
        createRestoreAnimator.setDuration(this.durationShort2);
        createRestoreAnimator.start();
    }

    public final void animateCommitBackProgress(BackEventCompat backEvent, Animator.AnimatorListener animatorListener) {
        // The target is the visible height, which is height times the current Y scale: a 400 px
        // view at scale 0.95 slides 380 px down.
        float scaleY = this.view.getScaleY() * this.view.getHeight();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, scaleY);
        ofFloat.setInterpolator(new FastOutSlowInInterpolator());
        // Duration is lerped between the medium and short3 durations by the event's progress.
        ofFloat.setDuration(AnimationUtils.lerp(this.durationMedium, this.durationShort3, backEvent.getProgress()));
        // Listeners run in the order they were added, so translation and scale are reset before
        // the caller's listener sees the end.
        ofFloat.addListener(new ResetTranslationListener(this));
        ofFloat.addListener(animatorListener);
        ofFloat.start();
    }

    public final void animateRestoreScale(BackEventCompat backEvent) {
        Animator createRestoreAnimator = createRestoreAnimator();
        // At progress 0.5, with durations of 300 and 150, this lasts 225 ms.
        createRestoreAnimator.setDuration(AnimationUtils.lerp(this.durationMedium, this.durationShort3, backEvent.getProgress()));
        createRestoreAnimator.start();
    }

    public final void startBackProgress2(BackEventCompat backEvent) {
        setBackEvent(backEvent);
    }

    public final void updateScale(float progress) {
        float interpolateProgress = interpolateProgress(progress);
        float width = this.view.getWidth();
        float height = this.view.getHeight();
        // Before layout the size is 0, and the divisions below would then give infinite deltas.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Pixel caps become scale fractions; for example, a 48 px cap on a 480 px wide view gives
        // 0.1.
        float maxScaleXDelta = this.maxScaleXDistance / width;
        float maxScaleYDelta = this.maxScaleYDistance / height;
        TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
        float scaleXDelta = FloatOps.interpolate(maxScaleXDelta, 0.0f, interpolateProgress, 0.0f);
        float scaleYDelta = FloatOps.interpolate(maxScaleYDelta, 0.0f, interpolateProgress, 0.0f);
        float scaleX = 1.0f - scaleXDelta;
        float scaleY = 1.0f - scaleYDelta;
        this.view.setScaleX(scaleX);
        // Pivoting at the bottom keeps the lower edge fixed while the view shrinks.
        this.view.setPivotY(height);
        this.view.setScaleY(scaleY);
        View container = this.view;
        if (container instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) container;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                View childAt = viewGroup.getChildAt(index);
                // Children pivot at the container's top. A Y scale of scaleX / scaleY makes their
                // net vertical scale match the horizontal one, so scaleX 0.9 and scaleY 0.95 give
                // a child Y scale of about 0.947.
                childAt.setPivotY(-childAt.getTop());
                childAt.setScaleY(scaleY != 0.0f ? scaleX / scaleY : 1.0f);
            }
        }
    }

    public final void updateBackProgress2(BackEventCompat backEvent) {
        // If no previous event is stored, no gesture was started, so the scale is left as it is.
        if (updateBackEvent(backEvent) == null) {
            return;
        }
        updateScale(backEvent.getProgress());
    }
}
