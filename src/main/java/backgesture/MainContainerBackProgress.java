/*
 * Animates a main container through a back gesture. As progress grows, the view scales down to
 * 90%, shifts sideways away from the swipe edge, follows the finger vertically, and, for a
 * ClippableRoundedCornerLayout, interpolates its corner radius. Start records the finger's Y and
 * the view's bounds. Cancel and commit animate scale and translation back to identity, show the
 * given view again when done, and clear the recorded state. The largest corner radius comes from
 * the display's rounded corners and is computed once.
 */
package backgesture;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.BackEventCompat;

import com.google.android.material.animation.AnimationUtils;

import com.crunchyroll.gv.steinsgate.game.R;
import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.internal.ViewUtils;

public final class MainContainerBackProgress extends BackProgressController<View> {
    private Rect containerBounds;
    private Integer cornerRadiusLimit;
    private final float maxTranslationY;
    private final float minEdgeGap;
    private Rect relativeBounds;
    private float startY;

    public MainContainerBackProgress(View view) {
        super(view);
        Resources resources = view.getResources();
        this.minEdgeGap = resources.getDimension(R.dimen.m3_back_progress_main_container_min_edge_gap);
        this.maxTranslationY = resources.getDimension(R.dimen.m3_back_progress_main_container_max_translation_y);
    }

    /**
     * Animates scale to 1 and translation to 0; when it ends, the listener makes the passed view
     * visible again, undoing the hiding done in updateBackProgress3.
     */
    private AnimatorSet createRestoreAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1.0f), ObjectAnimator.ofFloat(this.view, View.TRANSLATION_X, 0.0f), ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, 0.0f));
        animatorSet.addListener(new ShowViewOnEndListener(view));
        return animatorSet;
    }

    private int getCornerRadius(WindowInsets windowInsets, int position) {
        // Positions follow RoundedCorner's constants: 0 is top-left, 1 top-right, 2 bottom-right
        // and 3 bottom-left. A missing corner counts as radius 0.
        RoundedCorner roundedCorner = windowInsets.getRoundedCorner(position);
        if (roundedCorner != null) {
            return roundedCorner.getRadius();
        }
        return 0;
    }

    public final void animateCancelBackProgress(View view) {
        if (cancelBackProgress2() == null) {
            return;
        }
        AnimatorSet createRestoreAnimator = createRestoreAnimator(view);
        View container = this.view;
        if (container instanceof ClippableRoundedCornerLayout) {
            ClippableRoundedCornerLayout clippableRoundedCornerLayout = (ClippableRoundedCornerLayout) container;
            // The corner radius animates from its current value back to the maximum, which is its
            // value at progress 0.
            ValueAnimator ofFloat = ValueAnimator.ofFloat(clippableRoundedCornerLayout.getCornerRadius(), getMaxCornerRadius());
            ofFloat.addUpdateListener(new CornerRadiusUpdateListener(clippableRoundedCornerLayout));
            createRestoreAnimator.playTogether(ofFloat);
        }
        createRestoreAnimator.setDuration(this.durationShort2);
        createRestoreAnimator.start();
        // The recorded gesture state is cleared so the next gesture starts from fresh bounds and a
        // fresh baseline.
        this.startY = 0.0f;
        this.containerBounds = null;
        this.relativeBounds = null;
    }

    public final void animateCommitBackProgress(long duration, View view) {
        AnimatorSet createRestoreAnimator = createRestoreAnimator(view);
        createRestoreAnimator.setDuration(duration);
        createRestoreAnimator.start();
        this.startY = 0.0f;
        this.containerBounds = null;
        this.relativeBounds = null;
    }

    // Only a view at the very top of the screen takes the display's rounded corners
    public final int getMaxCornerRadius() {
        int topRadius;
        int bottomLeftRadius;
        int bottomRightRadius;
        int bottomRadius;
        if (this.cornerRadiusLimit == null) {
            int[] location = new int[2];
            this.view.getLocationOnScreen(location);
            boolean atTop = false;
            if (location[1] == 0) {
                atTop = true;
            }
            // WindowInsets.getRoundedCorner needs API 31, so older versions get 0.
            if (atTop && Build.VERSION.SDK_INT >= 31) {
                WindowInsets rootWindowInsets = this.view.getRootWindowInsets();
                if (rootWindowInsets != null) {
                    topRadius = Math.max(getCornerRadius(rootWindowInsets, 0), getCornerRadius(rootWindowInsets, 1));
                    bottomLeftRadius = getCornerRadius(rootWindowInsets, 3);
                    bottomRightRadius = getCornerRadius(rootWindowInsets, 2);
                } else {
                    topRadius = 0;
                    bottomLeftRadius = 0;
                    bottomRightRadius = 0;
                }
                bottomRadius = Math.max(bottomLeftRadius, bottomRightRadius);
            } else {
                topRadius = 0;
                bottomRadius = 0;
            }
            // The limit is the largest of the four corners; for example, corners of 40, 40, 36 and
            // 36 give 40.
            this.cornerRadiusLimit = Integer.valueOf(Math.max(topRadius, bottomRadius));
        }
        return this.cornerRadiusLimit.intValue();
    }

    public final Rect getRelativeBounds() {
        return this.relativeBounds;
    }

    public final Rect getContainerBounds() {
        return this.containerBounds;
    }

    public final void startBackProgress3(BackEventCompat backEvent, View view) {
        setBackEvent(backEvent);
        // The touch Y at start is the baseline that later updates measure vertical movement
        // from.
        float touchY = backEvent.getTouchY();
        // The bounds are exposed through getContainerBounds and getRelativeBounds. relativeBounds
        // is set only when a view is passed, and otherwise keeps its earlier value.
        this.containerBounds = ViewUtils.calculateRectFromBounds(this.view);
        if (view != null) {
            this.relativeBounds = ViewUtils.calculateOffsetRectFromBounds(this.view, view);
        }
        this.startY = touchY;
    }

    public final void updateBackProgress3(BackEventCompat backEvent, View view, float expandedCornerRadius) {
        if (updateBackEvent(backEvent) == null) {
            return;
        }
        // 4 is View.INVISIBLE. The view is hidden for the gesture and shown again by the restore
        // animator's listener.
        if (view != null && view.getVisibility() != 4) {
            view.setVisibility(View.INVISIBLE);
        }
        int swipeEdge = backEvent.getSwipeEdge();
        // A swipe edge of 0 (EDGE_LEFT) is treated as the left edge, and any other value as the right.
        boolean leftEdge = true;
        if (swipeEdge != 0) {
            leftEdge = false;
        }
        float progress = backEvent.getProgress();
        float touchY = backEvent.getTouchY();
        float width = this.view.getWidth();
        float height = this.view.getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
        // -0.100000024 is the float result of 0.9 - 1, so scale falls linearly from 1 at progress
        // 0 to 0.9 at progress 1.
        float scaleDelta = (-0.100000024f) * progress;
        float scale = 1.0f + scaleDelta;
        // The horizontal shift grows with progress, up to half the width lost at 90% scale minus
        // minEdgeGap, and never goes negative. For example, a width of 1000 and a 24 px gap give
        // 26 px at progress 1.
        float translationX = 0.0f + (Math.max(0.0f, ((width - (0.9f * width)) / 2.0f) - this.minEdgeGap) * progress);
        // The vertical room is half the height lost at the current scale minus minEdgeGap, and the
        // next line caps it by maxTranslationY.
        float maxVerticalGap = Math.max(0.0f, ((height - ((1.0f + scaleDelta) * height)) / 2.0f) - this.minEdgeGap);
        float maxTranslation = this.maxTranslationY;
        float min = Math.min(maxVerticalGap, maxTranslation);
        float deltaY = touchY - this.startY;
        // Translation Y is the finger's movement since start, as a fraction of height, times that
        // cap, keeping its sign. For example, moving 200 px down on an 800 px view with a 20 px
        // cap gives 5 px.
        float signum = (((Math.abs(deltaY) / height) * (min - 0.0f)) + 0.0f) * Math.signum(deltaY);
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        this.view.setTranslationX(translationX * (leftEdge ? 1 : -1));
        this.view.setTranslationY(signum);
        View container = this.view;
        if (container instanceof ClippableRoundedCornerLayout) {
            ClippableRoundedCornerLayout clippableRoundedCornerLayout = (ClippableRoundedCornerLayout) container;
            float maxCornerRadius = getMaxCornerRadius();
            // The radius moves linearly from the maximum at progress 0 to expandedCornerRadius at
            // 1; a maximum of 40 and an expanded radius of 0 give 20 at progress 0.5.
            clippableRoundedCornerLayout.updateCornerRadius((progress * (expandedCornerRadius - maxCornerRadius)) + maxCornerRadius);
        }
    }
}
