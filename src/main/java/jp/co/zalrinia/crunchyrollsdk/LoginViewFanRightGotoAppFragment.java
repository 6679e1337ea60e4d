/*
 * Fragment for the right panel shown to fan-plan accounts; its only behaviour is wiring the
 * upgrade button to UpgradeClickListener when it resumes.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginViewFanRightGotoAppFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_view_fan_right_goto_app, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is bound in onResume, so it is set again on each resume, and a layout
        // without the button is simply skipped.
        Button gotoAppButton = requireView().findViewById(R.id.upgrade_subscription_button);
        if (gotoAppButton != null) gotoAppButton.setOnClickListener(new UpgradeClickListener(this));
    }
}
