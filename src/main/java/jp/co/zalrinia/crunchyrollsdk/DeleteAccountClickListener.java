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
        // The view model comes from the owner returned by requireActivity(), so it is the instance
        // shared with that owner. Deleting the account goes through the privacy web form.
        new ViewModelProvider(this.fragment.requireActivity()).get(CrunchyrollViewModel.class).refresher.activity.showPrivacyPage();
    }
}
