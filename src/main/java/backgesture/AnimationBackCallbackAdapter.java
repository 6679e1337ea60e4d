/*
 * Adapts the platform's animated back callback to a BackCallback, wrapping each platform BackEvent
 * in a BackEventCompat before passing it on. Start, progress and cancel events are dropped while
 * the registrar reports no registered callback, but invoke is always forwarded.
 */
package backgesture;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import androidx.activity.BackEventCompat;

final class AnimationBackCallbackAdapter implements OnBackAnimationCallback {
    final BackCallback callback;
    final Api34BackCallbackRegistrar registrar;

    AnimationBackCallbackAdapter(Api34BackCallbackRegistrar api34BackCallbackRegistrar, BackCallback backCallback) {
        this.registrar = api34BackCallbackRegistrar;
        this.callback = backCallback;
    }

    public final void onBackCancelled() {
        // Events that arrive after unregister has cleared the registrar are ignored.
        if (!this.registrar.isRegistered()) {
            return;
        }
        this.callback.onBackCancelled();
    }

    public final void onBackInvoked() {
        this.callback.onBackInvoked();
    }

    public final void onBackProgressed(BackEvent backEvent) {
        if (!this.registrar.isRegistered()) {
            return;
        }
        this.callback.onBackProgressed(new BackEventCompat(backEvent));
    }

    public final void onBackStarted(BackEvent backEvent) {
        if (!this.registrar.isRegistered()) {
            return;
        }
        this.callback.onBackStarted(new BackEventCompat(backEvent));
    }
}
