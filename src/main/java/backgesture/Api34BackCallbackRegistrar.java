/*
 * A registrar variant whose callback is an AnimationBackCallbackAdapter, so start, progress and
 * cancel reach the BackCallback as well as invoke.
 */
package backgesture;

import android.window.OnBackInvokedCallback;

final class Api34BackCallbackRegistrar extends BackCallbackRegistrar {
    @Override // backgesture.BackCallbackRegistrar
    final OnBackInvokedCallback createCallback(BackCallback backCallback) {
        return new AnimationBackCallbackAdapter(this, backCallback);
    }
}
