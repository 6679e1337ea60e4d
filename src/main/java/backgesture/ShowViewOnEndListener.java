/*
 * Makes the given view visible when an animation ends. A null view is skipped, so callers may pass
 * none.
 */
package backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowViewOnEndListener extends AnimatorListenerAdapter {
    final View view;

    ShowViewOnEndListener(View view) {
        this.view = view;
    }

    public final void onAnimationEnd(Animator animator) {
        View view = this.view;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
