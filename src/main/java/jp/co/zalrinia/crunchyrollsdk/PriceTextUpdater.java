/*
 * Runnable that writes the formatted subscription price from the activity's pendingToken into the
 * price text view by replacing a placeholder in the login_main_bottom_price string.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.text.TextUtils;
import android.widget.TextView;

import com.crunchyroll.gv.steinsgate.game.R;

import unnamed.StringTable;

final class PriceTextUpdater implements Runnable
{
    final CrunchyrollManagerActivity activity;

    PriceTextUpdater(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Nothing changes while no price has arrived, and the run also ends early if the price
        // view is not found.
        if (!TextUtils.isEmpty(activity.pendingToken)) {
            TextView priceTextView = activity.findViewById(R.id.price_textview);
            if (priceTextView == null) {
                return;
            }

            priceTextView.setText(activity.getString(R.string.login_main_bottom_price).replace(StringTable.get(2781), activity.pendingToken));
        }
    }
}
