/*
 * Fragment for the top-bar buttons. Each resume binds the cross and wheel buttons to their
 * listeners. Each pause removes the menu fragment held in pendingFragment, if there is one,
 * through the activity's fragment manager.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginViewTopButtonFragment extends Fragment {

    /**
     * Holds the menu fragment until onPause() hands it to a transaction. Then it is set back to null.
     */
    TopButtonMenuFragment pendingFragment = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_view_top_button, container, false);
        return view;
    }

    @Override
    public final void onPause() {

        super.onPause();
        // The removal goes through the activity's fragment manager, not this fragment's child
        // manager, so it applies to a menu that was added to the activity.
        if (pendingFragment != null) {
            FragmentTransaction lTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
            lTransaction.remove(pendingFragment);
            lTransaction.commit();
            // Cleared after the commit so that a second pause does not try to remove the same
            // fragment again.
            pendingFragment = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both listeners receive this fragment, and each lookup tolerates a layout that lacks the
        // button.
        ImageButton closeButton = requireView().findViewById(R.id.top_button_cross);
        if (closeButton != null) closeButton.setOnClickListener(new CrossClickListener(this));
        ImageButton settingButton = requireView().findViewById(R.id.top_button_wheel);
        if (settingButton != null) settingButton.setOnClickListener(new WheelClickListener(this));
    }
}
