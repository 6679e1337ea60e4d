/*
 * Back-press handler that first closes an open web view overlay and otherwise finishes the whole
 * task of activities.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

final class BackPressCallback extends OnBackPressedCallback
{
    final CrunchyrollManagerActivity activity;

    BackPressCallback(CrunchyrollManagerActivity activity)
    {
        // Passing true registers the callback as enabled, so it receives back presses at once.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed()
    {
        CrunchyrollManagerActivity activity = this.activity;
        View view = activity.webView;
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(activity.webView);
            // Clearing the field lets the next back press reach finishAffinity.
            activity.webView = null;
        } else {
            activity.finishAffinity();
        }

    }
}
