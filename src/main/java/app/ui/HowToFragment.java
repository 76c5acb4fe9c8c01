/*
 * Shows the static how-to page on the config screen and hides its own title when the host's
 * hideFragmentTitle is set. onCreate and onResume only call through to the superclass.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.R;

public class HowToFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_config_howto, container,false);
        // The cast assumes an ActivityConfigFrame host; any other host throws ClassCastException
        // here.
        if (((ActivityConfigFrame)getActivity()).hideFragmentTitle)
            v.findViewById(R.id.frag_title).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
