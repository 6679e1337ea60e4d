/*
 * Fragment for the main right login panel. Each resume wires the login and create-account buttons
 * to their click listeners, then triggers the activity's UiRefresher through the shared ViewModel.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginViewMainRightFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_view_main_right, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listeners are set again on every resume, and a button missing from the layout is skipped
        // instead of failing.
        ImageButton loginButton = requireView()
                .findViewById(R.id.login_button);
        if (loginButton != null)
            loginButton.setOnClickListener(new LoginClickListener(this));

        Button createAccountButton = requireView()
                .findViewById(R.id.create_account_button);
        if (createAccountButton != null)
            createAccountButton.setOnClickListener(new CreateAccountClickListener(this));

        // Uses the same activity-scoped ViewModel as the host, whose onCreate sets refresher, so
        // the refresher must be set before this fragment resumes.
        CrunchyrollViewModel viewModel = new ViewModelProvider(requireActivity()).get(CrunchyrollViewModel.class);
        viewModel.refresher.refresh();
    }
}
