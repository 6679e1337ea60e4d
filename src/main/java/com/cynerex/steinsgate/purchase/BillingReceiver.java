/*
 * Relays billing broadcasts as service requests. onReceive checks the action against three
 * StringTable strings and, on the first match, copies that action's extras into a new Intent and
 * starts a service with it. Each branch returns afterwards, so a broadcast starts at most one
 * service, and any other action only logs a warning.
 */
package com.cynerex.steinsgate.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.StringTable;

/**
 * Receives billing broadcasts and passes each supported action, together
 * with its extras, on to a service via {@link Context#startService(Intent)}.
 * Any other action is logged as unexpected.
 */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // equals is called on the table string, so a null action falls through to the warning
        // instead of throwing.
        if (StringTable.getString(2368).equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra(StringTable.getString(2369));
            Intent message = new Intent(StringTable.getString(2368));

            message.putExtra("inapp_signed_data", signedData);
            message.putExtra(StringTable.getString(2369), signature);
            context.startService(message);

            return;
        }

        if (StringTable.getString(2370).equals(action)) {
            String data = intent.getStringExtra("notification_id");
            // The forwarded Intent uses table string 2371, not the 2370 action matched above.
            Intent message = new Intent(StringTable.getString(2371));

            message.putExtra("notification_id", data);
            context.startService(message);

            return;
        }

        if (StringTable.getString(2372).equals(action)) {
            // Missing extras are forwarded as their defaults: -1 for the request id and 6 for the
            // response code.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCode = intent.getIntExtra(StringTable.getString(2373), 6);
            Intent message = new Intent(StringTable.getString(2372));

            message.putExtra("request_id", requestId);
            message.putExtra(StringTable.getString(2373), responseCode);
            context.startService(message);

            return;
        }

        Log.w("BillingReceiver", "unexpected action: " + action);
    }
}
