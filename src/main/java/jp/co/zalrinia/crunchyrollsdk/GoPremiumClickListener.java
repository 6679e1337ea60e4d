package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class GoPremiumClickListener implements View.OnClickListener
{
    final LoginViewFreeRightFragment fragment;

    GoPremiumClickListener(LoginViewFreeRightFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // The same product query as the price query, answered by the listener that launches the
        // purchase flow.
        CrunchyrollManagerActivity activity = (CrunchyrollManagerActivity) this.fragment.requireActivity();
        activity.billingClient.queryProductDetailsAsync(activity.productParams, new PurchaseQueryListener(activity));
    }
}
