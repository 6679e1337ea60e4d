/*
 * On click, asks the menu fragment's host CrunchyrollManagerActivity to reset the session and show
 * the top screen; requireActivity throws if detached.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener
{
    final TopButtonMenuFragment fragment;

    LogoutClickListener(TopButtonMenuFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((CrunchyrollManagerActivity) this.fragment.requireActivity()).resetSessionAndShowTop();
    }
}
