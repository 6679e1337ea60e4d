/*
 * Fragment that inflates the main left login panel layout and does nothing else.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginViewMainLeftFragment extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_login_view_main_left, container, false);
        return view;
    }
}
