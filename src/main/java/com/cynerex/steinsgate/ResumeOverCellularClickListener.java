/*
 * Sets download flag 1 on the service before asking it to continue, then hides the cellular
 * approval view.
 */
package com.cynerex.steinsgate;

import android.view.View;

final class ResumeOverCellularClickListener
  implements android.view.View.OnClickListener
{
final ExtensionDownloaderActivity down;

ResumeOverCellularClickListener(ExtensionDownloaderActivity ExtensionDownloaderActivity)
{
down = ExtensionDownloaderActivity;
}

@Override
public final void onClick(View v)
{
down.control.setDownloadFlags(1);
down.control.requestContinueDownload();
down.approveCellular.setVisibility(View.GONE);
}
}
