/*
 * When the animation ends, this clears the owner view's X translation and reapplies the owner's
 * progress at 0, using the direction flag and duration given at construction.
 */
package backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ResetTranslationXListener extends AnimatorListenerAdapter {
    final int duration;
    final HorizontalBackProgress owner;
    final boolean reverse;

    ResetTranslationXListener(HorizontalBackProgress horizontalBackProgress, boolean reverse, int duration) {
        this.owner = horizontalBackProgress;
        this.reverse = reverse;
        this.duration = duration;
    }

    public final void onAnimationEnd(Animator animator) {
        this.owner.view.setTranslationX(0.0f);
        this.owner.applyProgress(0.0f, this.reverse, this.duration);
    }
}
