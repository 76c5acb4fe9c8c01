/*
 * Shows the privacy policy page inside the settings host activity. It hides its own title when the
 * host asks and makes the policy link clickable.
 */
package app.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.R;

public class PrivacyPolicyFragment extends Fragment {

    /**
     * Host activity; a caller may set it before the view is created, and otherwise it is taken
     * from getActivity and cast.
     */
    public ActivityConfigFrame activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == activity) {
            activity = (ActivityConfigFrame) getActivity();
        }

        View rootView = inflater.inflate(R.layout.frag_config_privacy_policy, container, false);

        // The host's hideFragmentTitle flag removes the fragment's own heading.
        if (activity.hideFragmentTitle) {
            rootView.findViewById(R.id.frag_title).setVisibility(View.GONE);
        }

        TextView tv = (TextView) rootView.findViewById(R.id.privacy_link);
        // LinkMovementMethod makes taps on links in the text open them.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }
}
