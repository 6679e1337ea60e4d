/*
 * Dialog button handler that sends the downloader activity on to SteinsGateMain through
 * openMainActivity, which ignores any call after the first.
 */
package com.cynerex.steinsgate;

import android.content.DialogInterface;

final class ContinueClickListener
  implements android.content.DialogInterface.OnClickListener
{
final ExtensionDownloaderActivity down;

ContinueClickListener(ExtensionDownloaderActivity ExtensionDownloaderActivity)
{
down = ExtensionDownloaderActivity;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
down.openMainActivity();
}
}
