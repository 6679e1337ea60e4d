/*
 * On each broadcast, asks the expansion downloader library to start ExtensionDownloaderService if
 * a download is still required, handing it the pending intent from the "EPI" extra. A package-name
 * lookup failure only prints a stack trace.
 */
package com.cynerex.steinsgate;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExtensionAlarmReceiver extends BroadcastReceiver{
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			DownloaderService.startDownloadServiceIfRequired(
				context,
		        (PendingIntent) intent.getParcelableExtra("EPI"),
		        ExtensionDownloaderService.class
			);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
