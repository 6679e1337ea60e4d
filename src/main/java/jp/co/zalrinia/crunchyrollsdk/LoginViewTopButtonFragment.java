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
     * Holds the menu fragment until F() hands it to a transaction. Then it is set back to null.
     */
    TopButtonMenuFragment pendingFragment = null;

    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_view_top_button, container, false);
        return view;
    }

    @Override
    public final void F() {

        super.F();
        // Cleared after commit so the same menu fragment is never handed to a second transaction.
        if (pendingFragment != null) {
            FragmentTransaction lTransaction = g0().v().g();
            lTransaction.g(pendingFragment);
            lTransaction.d();
            pendingFragment = null;
        }
    }

    @Override
    public final void O() {
        ImageButton closeButton = i0().findViewById(R.id.top_button_cross);
        // Close and settings buttons are each optional in the layout. Missing ones get no
        // listener.
        if (closeButton != null) closeButton.setOnClickListener(new CrossClickListener(this));
        ImageButton settingButton = i0().findViewById(R.id.top_button_wheel);
        if (settingButton != null) settingButton.setOnClickListener(new WheelClickListener(this));
    }
}
