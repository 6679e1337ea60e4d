package com.cynerex.steinsgate;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty body, so pressing that button runs no app code.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
