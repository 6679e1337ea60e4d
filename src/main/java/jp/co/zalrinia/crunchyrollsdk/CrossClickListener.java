/*
 * On click, makes the fragment's host CrunchyrollManagerActivity reset the session and show home;
 * requireActivity throws if the fragment is detached.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class CrossClickListener implements View.OnClickListener
{
    final LoginViewTopButtonFragment fragment;

    CrossClickListener(LoginViewTopButtonFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((CrunchyrollManagerActivity) this.fragment.requireActivity()).resetSessionAndShowHome();
    }
}
