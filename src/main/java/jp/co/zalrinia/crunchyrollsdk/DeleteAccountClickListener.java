package jp.co.zalrinia.crunchyrollsdk;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

final class DeleteAccountClickListener implements View.OnClickListener
{
    final TopButtonMenuFragment fragment;

    DeleteAccountClickListener(TopButtonMenuFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // The view model comes from the owner returned by g0(), so it is the instance shared with
        // that owner.
        new ViewModelProvider(this.fragment.g0()).get(MenuViewModel.class).holder.activity.deleteAccount();
    }
}
