/*
 * Fragment that shows the top button menu layout and wires its logout and delete-account buttons
 * to click listeners that hold this fragment.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

public class TopButtonMenuFragment extends Fragment
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.top_button_menu, container, false);
    }

    @Override
    public final void onResume()
    {
        // Listeners are set in onResume, so each resume replaces them with new instances. A button
        // missing from the layout is skipped.
        super.onResume();
        Button button = (Button) this.requireView().findViewById(R.id.menu_button_logout);
        if (button != null) {
            button.setOnClickListener(new LogoutClickListener(this));
        }

        button = (Button) this.requireView().findViewById(R.id.menu_button_delete_account);
        if (button != null) {
            button.setOnClickListener(new DeleteAccountClickListener(this));
        }

    }

}
