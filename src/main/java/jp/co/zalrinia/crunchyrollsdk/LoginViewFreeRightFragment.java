/*
 * Fragment for the free-plan right panel. On each resume it wires the premium button to
 * GoPremiumClickListener and asks the activity's UiRefresher to refresh.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginViewFreeRightFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_view_free_right, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Button goPremiumButton = requireView()
                .findViewById(R.id.go_premium_button);
        if (goPremiumButton != null)
            goPremiumButton.setOnClickListener(new GoPremiumClickListener(this));

        // ViewModelProvider on the activity returns the instance held by the host, so the host
        // activity must have set refresher before this fragment resumes.
        CrunchyrollViewModel viewModel = new ViewModelProvider(requireActivity()).get(CrunchyrollViewModel.class);
        viewModel.refresher.refresh();
    }
}
