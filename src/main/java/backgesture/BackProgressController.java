/*
 * Base for back-gesture animations on a view. It holds the latest BackEventCompat of a gesture and
 * the easing and durations, resolved from the theme, that subclasses animate with. Start stores
 * the first event, each update swaps in the new event and returns the previous one, and cancel or
 * finish clears the event and returns the last one. A null return tells subclasses that no gesture
 * was started.
 */
package backgesture;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.activity.BackEventCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.crunchyroll.gv.steinsgate.game.R;
import com.google.android.material.motion.MotionUtils;

import unnamed.StringTable;

public abstract class BackProgressController<V extends View> {
    private BackEventCompat backEvent;
    private final TimeInterpolator interpolator;
    protected final int durationMedium;
    protected final int durationShort2;
    protected final int durationShort3;
    protected final V view;

    public BackProgressController(V view) {
        this.view = view;
        Context context = view.getContext();
        // Falls back to a curve with control points (0,0) and (0,1) when the theme has no
        // standard-decelerate easing.
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, R.attr.motionEasingStandardDecelerateInterpolator, PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        // Durations are in milliseconds, falling back to 300, 150 and 100 when the theme does not
        // set them.
        this.durationMedium = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
        this.durationShort3 = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
        this.durationShort2 = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
    }

    protected final float interpolateProgress(float progress) {
        return this.interpolator.getInterpolation(progress);
    }

    protected final BackEventCompat cancelBackProgress2() {
        if (this.backEvent == null) {
            // This only logs; the method still clears and returns what is stored, which is null
            // here.
            Log.w(StringTable.get(10), "Must call startBackProgress() and updateBackProgress() before cancelBackProgress()");
        }
        BackEventCompat previousEvent = this.backEvent;
        this.backEvent = null;
        return previousEvent;
    }

    /**
     * Unlike cancelBackProgress2, this gives no warning when nothing was started.
     */
    public final BackEventCompat finishBackProgress() {
        BackEventCompat previousEvent = this.backEvent;
        this.backEvent = null;
        return previousEvent;
    }

    protected final void setBackEvent(BackEventCompat event) {
        this.backEvent = event;
    }

    protected final BackEventCompat updateBackEvent(BackEventCompat event) {
        if (this.backEvent == null) {
            Log.w(StringTable.get(10), "Must call startBackProgress() before updateBackProgress()");
        }
        BackEventCompat previousEvent = this.backEvent;
        this.backEvent = event;
        return previousEvent;
    }
}
