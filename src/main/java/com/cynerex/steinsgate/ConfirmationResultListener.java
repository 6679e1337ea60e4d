/*
 * Receives the result of a confirmation screen launched through the activity result API and writes
 * a debug log line saying whether the user accepted or denied it.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class ConfirmationResultListener implements ActivityResultCallback {

    @Override
    public final void onActivityResult(Object confirmationResultObject) {
        ActivityResult result = (ActivityResult) confirmationResultObject;
        String confirmationAcceptedMessage = "Confirmation dialog has been accepted.";
        String confirmationDeniedMessage = "Confirmation dialog has been denied by the user.";
        // A result code other than OK or canceled falls through both checks and logs nothing.
        if(result.getResultCode() == Activity.RESULT_OK)
            Log.d("debug_ap", confirmationAcceptedMessage);
        else if(result.getResultCode() == Activity.RESULT_CANCELED)
            Log.d("debug_ap", confirmationDeniedMessage);
    }
}
