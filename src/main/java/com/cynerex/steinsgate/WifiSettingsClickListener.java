/*
 * Starts another activity from the downloader screen with an intent whose action comes from the
 * string table; nothing is passed back to the downloader.
 */
package com.cynerex.steinsgate;

import android.content.Intent;
import android.view.View;

import unnamed.StringTable;

final class WifiSettingsClickListener
  implements android.view.View.OnClickListener
{  
	final ExtensionDownloaderActivity down;

WifiSettingsClickListener(ExtensionDownloaderActivity ExtensionDownloaderActivity)
{
down = ExtensionDownloaderActivity;
}

@Override
public final void onClick(View v)
{
	Intent intent = new Intent(StringTable.get(1683));
	down.startActivity(intent);
}
}
