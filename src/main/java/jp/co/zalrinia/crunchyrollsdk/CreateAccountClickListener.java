/*
 * On click, asks the fragment's host activity to show its registration page; the host must be a
 * CrunchyrollManagerActivity and the fragment must be attached.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

final class CreateAccountClickListener implements View.OnClickListener
{
    final LoginViewMainRightFragment fragment;

    CreateAccountClickListener(LoginViewMainRightFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((CrunchyrollManagerActivity) this.fragment.requireActivity()).showRegisterPage();
    }
}
