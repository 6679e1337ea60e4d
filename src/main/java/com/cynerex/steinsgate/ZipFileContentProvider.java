package com.cynerex.steinsgate;

import com.android.vending.expansion.zipfile.APEZProvider;

/**
 * Content provider for the expansion files, under the authority the manifest gives it.
 */
public class ZipFileContentProvider extends APEZProvider
{
	@Override
	public final String getAuthority()
	{
		return "com.crunchyroll.gv.steinsgate.game.ZipFileContentProvider";
	}
}
