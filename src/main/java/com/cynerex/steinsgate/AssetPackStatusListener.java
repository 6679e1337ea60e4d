/*
 * Logs each asset pack state update from Play Core under one tag, turning the numeric status into
 * a readable message. The completed state instead sets a static flag on the main activity class.
 */
package com.cynerex.steinsgate;

import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

import unnamed.StringTable;

final class AssetPackStatusListener implements AssetPackStateUpdateListener {

    @Override
    public final void onStateUpdate(AssetPackState downloadState) {
        String tag = StringTable.get(1685);
        String message = "";

        switch (downloadState.status()) {
            case 0:
                message = "Asset pack status unknown";
                break;
            case 1:
                message = "Pending";
                break;
            case 2:
                // The byte count is scaled by 100 in double arithmetic before the division, so 512
                // of 2048 bytes gives 25.0, printed as 25.00.
                double percent = ((double) downloadState.bytesDownloaded()) * 100 / ((double) downloadState.totalBytesToDownload());
                message = "PercentDone=" + String.format("%.2f", percent);
                break;
            case 3:
                message = "Asset is being Transfered.";
                break;
            case 4:
                // Completion and failure log their own lines and return early, so they skip the
                // shared info log at the end, and only completion sets the flag.
                Log.i(tag, "AssetPack is Completed!!!!!");
                SteinsGateMain.libraryLoaded = true;
                return;
            case 5:
                Log.e(tag, "AssetPack failed. errorCode => " + downloadState.errorCode());
                return;
            case 6:
                message = "AssetPack FastFollow is Canceled.";
                break;
            case 7:
                message = "Waiting for wifi. requires user confirmation.";
                break;
            case 8:
                message = "AssetPack is not starting install.";
                break;
            // Any other status code returns without logging anything.
            default:
                return;
        }

        Log.i(tag, message);
    }
}
