package com.cynerex.steinsgate;

import android.view.View;

/**
 * Button handler that only finishes the host activity it was built with, without setting a result.
 */
final class CloseActivityListener implements View.OnClickListener {
    final SteinsGateMain mainActivity;

    CloseActivityListener(SteinsGateMain hostActivity) {
        this.mainActivity = hostActivity;
    }

    @Override
    public final void onClick(View v) {
        mainActivity.finish();
    }
}
