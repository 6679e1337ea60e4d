package com.cynerex.steinsgate;

import android.content.DialogInterface;

import app.AppHolder;

/**
 * Dialog button handler that finishes whichever activity the app holder currently stores,
 * whichever button was pressed.
 */
final class FinishGameConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHolder.activity.finish();
    }
}
