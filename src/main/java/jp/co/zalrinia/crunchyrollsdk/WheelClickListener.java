/*
 * Adds a TopButtonMenuFragment to the activity and records it in the owning fragment's
 * pendingFragment field, which is the guard against adding a second menu.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

final class WheelClickListener implements View.OnClickListener
{
    final LoginViewTopButtonFragment fragment;

    WheelClickListener(LoginViewTopButtonFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Opens the menu over the current screen once. The top-button fragment removes it in onPause.
        LoginViewTopButtonFragment fragment = this.fragment;
        // A non-null pendingFragment means a menu is already added, so further clicks do nothing
        // while the field stays set.
        if (fragment.pendingFragment == null) {
            fragment.pendingFragment = new TopButtonMenuFragment();
            FragmentTransaction lTransaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
            // android.R.id.content is the activity's root content container, so the menu is laid
            // over the existing views.
            lTransaction.add(android.R.id.content, fragment.pendingFragment);
            lTransaction.commit();
        }
    }
}
