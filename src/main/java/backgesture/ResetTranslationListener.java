/*
 * When the commit slide ends, this moves the bottom container back into place and reapplies
 * updateScale at progress 0.
 */
package backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ResetTranslationListener extends AnimatorListenerAdapter {
    final BottomContainerBackProgress owner;

    ResetTranslationListener(BottomContainerBackProgress bottomContainerBackProgress) {
        this.owner = bottomContainerBackProgress;
    }

    public final void onAnimationEnd(Animator animator) {
        this.owner.view.setTranslationY(0.0f);
        this.owner.updateScale(0.0f);
    }
}
