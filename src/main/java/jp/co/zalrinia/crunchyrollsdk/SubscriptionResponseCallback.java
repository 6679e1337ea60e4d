/*
 * Applies a subscription-status response to the activity and then navigates by plan, in that
 * order; request errors go to handleError.
 */
package jp.co.zalrinia.crunchyrollsdk;

import app.login.ResponseCallback;

final class SubscriptionResponseCallback implements ResponseCallback
{
    final CrunchyrollManagerActivity activity;

    SubscriptionResponseCallback(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int status, String response) {
        CrunchyrollManagerActivity.handleSubscriptionResponse(this.activity, status, response);
        CrunchyrollManagerActivity.navigateByPlan(this.activity);
    }

    @Override
    public final void onError(Exception e) {
        this.activity.handleError(e);
    }
}
