/*
 * Fragment that inflates the common left login panel layout and has no behaviour of its own.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crunchyroll.gv.steinsgate.game.R;

import unnamed.StringTable;

public class LoginViewCommonLeftFragment extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // 프래그먼트 생성 시, 전달받은 아규먼트들을 처리
            getArguments().getString(StringTable.get(2779));
            getArguments().getString("param2");
        }
    }
    // 프래그먼트의 뷰 생성
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login_view_common_left, container, false);
        return view;
    }
}
