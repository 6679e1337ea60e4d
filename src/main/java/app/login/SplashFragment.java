/*
 * Fragment that only inflates the splash screen layout and returns it unattached. The fragment
 * manager adds it to the container, so passing true would add it twice.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

public class SplashFragment extends Fragment {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        return layoutInflater.inflate(R.layout.fragment_splash_screen, viewGroup, false);
    }
}
