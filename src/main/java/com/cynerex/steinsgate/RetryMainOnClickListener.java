package com.cynerex.steinsgate;

import android.content.DialogInterface;

/**
 * Dialog button handler that passes its stored main activity to the static restart method,
 * ignoring which button was pressed.
 */
final class RetryMainOnClickListener implements DialogInterface.OnClickListener {
    final SteinsGateMain mainActivity;

    RetryMainOnClickListener(SteinsGateMain hostActivity) {
        this.mainActivity = hostActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SteinsGateMain.restartActivity(mainActivity);
    }
}
