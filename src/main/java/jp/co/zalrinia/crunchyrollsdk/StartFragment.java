package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

/**
 * Start screen for signed-out users. Its layout holds the main left and right panels.
 */
public class StartFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_view_main, container, false);
    }
}
