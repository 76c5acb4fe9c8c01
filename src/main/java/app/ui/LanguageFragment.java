/*
 * Displays the language settings page inside ActivityConfigFrame, whose flag can hide the page's
 * own title. Its contact button reopens ActivityConfigFrame with the "feedback" action.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.R;

public class LanguageFragment extends Fragment {

    /**
     * This override and onStart only call through to Fragment and add no behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_lang, container, false);

        // The cast requires an ActivityConfigFrame host. hideFragmentTitle suppresses this page's own
        // title.
        ActivityConfigFrame activity = (ActivityConfigFrame) getActivity();
        if (activity.hideFragmentTitle) {
            view.findViewById(R.id.frag_title).setVisibility(View.GONE);
        }

        // The contact button leads from the language page to the feedback page.
        view.findViewById(R.id.lang_contact_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityConfigFrame.class);
                intent.setAction("feedback");
                // REORDER_TO_FRONT brings an ActivityConfigFrame already in the task to the front
                // instead of stacking a new one, and NO_ANIMATION suppresses the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        return view;
    }
}
