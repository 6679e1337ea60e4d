/*
 * Completes the second step of the login chain. It applies the subscription response to the
 * activity reached through the parent LoginResponseCallback, then navigates by plan, and it
 * reports request errors through handleError.
 */
package jp.co.zalrinia.crunchyrollsdk;

import app.login.ResponseCallback;

final class NestedResponseCallback implements ResponseCallback
{
    final LoginResponseCallback parent;

    NestedResponseCallback(LoginResponseCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onResponse(int status, String response) {
        CrunchyrollManagerActivity.handleSubscriptionResponse(this.parent.activity, status, response);
        CrunchyrollManagerActivity.navigateByPlan(this.parent.activity);
    }

    @Override
    public final void onError(Exception e) {
        this.parent.activity.handleError(e);
    }
}
