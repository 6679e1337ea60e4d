package com.cynerex.steinsgate;

import com.android.vending.expansion.zipfile.APEZProvider;

/**
 * Content provider whose a() is overridden with an empty body.
 */
public class ZipFileContentProvider extends APEZProvider
{
	@Override
	public final void a()
	{
	}
}
