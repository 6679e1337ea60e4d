/*
 * On click, asks the fragment's host activity, which must be a CrunchyrollManagerActivity, to show
 * its login page; the fragment must be attached.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class LoginClickListener implements View.OnClickListener
{
    final LoginViewMainRightFragment fragment;

    LoginClickListener(LoginViewMainRightFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((CrunchyrollManagerActivity) this.fragment.requireActivity()).showLoginPage();
    }
}
