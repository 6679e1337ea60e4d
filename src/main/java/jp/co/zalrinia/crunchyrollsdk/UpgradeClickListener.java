package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener
{
    final LoginViewFanRightGotoAppFragment fragment;

    UpgradeClickListener(LoginViewFanRightGotoAppFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // A google-play subscriber upgrades through the same purchase flow as the free plan.
        CrunchyrollManagerActivity activity = (CrunchyrollManagerActivity) this.fragment.requireActivity();
        activity.billingClient.queryProductDetailsAsync(activity.productParams, new PurchaseQueryListener(activity));
    }
}
