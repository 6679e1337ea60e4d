/*
 * Dialog button handler that finishes the EsqPurchase activity it was built with, closing that
 * screen along with its dialog.
 */
package com.cynerex.steinsgate;

import android.content.DialogInterface;

final class FinishClickListener
  implements DialogInterface.OnClickListener {
final EsqPurchase prchs;

FinishClickListener(EsqPurchase esqPurchase) {
prchs = esqPurchase;
}

@Override
public final void onClick(DialogInterface dialog, int which) {
	prchs.finish();
}
}
