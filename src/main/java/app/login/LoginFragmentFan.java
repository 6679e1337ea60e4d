package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.b0_2;

import com.crunchyroll.gv.steinsgate.game.R;

public class LoginFragmentFan extends b0_2 {


    @Override
    public final void D(Bundle bundle) {
        super.D(bundle);
    }

    @Override
    public final View E(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // With false, the view comes back unattached, so viewGroup only supplies layout
        // parameters.
        return layoutInflater.inflate(R.layout.fragment_login_view_fan, viewGroup, false);
    }
}
