/*
 * Dialog button handler that, from the EsqPurchase activity it holds, starts an activity for the
 * stored Uri using an intent action from the string table.
 */
package com.cynerex.steinsgate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unnamed.StringTable;

final class OpenUriClickListener
  implements DialogInterface.OnClickListener
{
final Uri uri;
final EsqPurchase prchs;

OpenUriClickListener(EsqPurchase activity, Uri uri)		
{
prchs = activity;
this.uri = uri;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
Intent i = new Intent(StringTable.get(1653), uri);
prchs.startActivity(i);
}
}
