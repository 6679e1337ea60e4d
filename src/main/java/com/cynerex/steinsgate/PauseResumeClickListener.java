/*
 * Toggles the download: when paused it asks the service to continue, otherwise to pause, then
 * flips paused and the button label through setPausedState.
 */
package com.cynerex.steinsgate;

import android.view.View;

final class PauseResumeClickListener
  implements android.view.View.OnClickListener
{
final ExtensionDownloaderActivity down;

PauseResumeClickListener(ExtensionDownloaderActivity ExtensionDownloaderActivity)
{
down = ExtensionDownloaderActivity;
}

@Override
public final void onClick(View v)
{
if (down.paused)
	down.control.requestContinueDownload();
else
	down.control.requestPauseDownload();
ExtensionDownloaderActivity.setPausedState(down, !down.paused);
}
}
