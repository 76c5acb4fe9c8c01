/*
 * Fragment for the updates page inside the settings frame activity. It sizes its inner scroll area
 * from the host's screen height and wires a contact button to the feedback screen. It also clears
 * the stored updates warning setting whenever its view is created with that flag set.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfigFrame;
import com.vellarel.travelness_travel_diary.R;

/**
 * Every cast of requireActivity() to ActivityConfigFrame below throws ClassCastException if the host is any
 * other activity.
 */
public class UpdatesFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // The host's outer scroll view, if present, is told not to intercept touches, which leaves
        // drags to the inner scroll area.
        ScrollView scroll = requireActivity().findViewById(R.id.scroll);
        if (scroll != null)
            scroll.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflate the layout
        View v = inflater.inflate(R.layout.frag_updates, parent, false);
        boolean isPortrait = ((ActivityConfigFrame)requireActivity()).isPortrait;
        int screenHeight = ((ActivityConfigFrame)requireActivity()).screenHeight;

        if (isPortrait) {
            v.findViewById(R.id.frag_title).setVisibility(View.GONE);
        }

        // adjust scroll containers dynamically
        NestedScrollView scrollInner = v.findViewById(R.id.inner_scroll);

        // Height left for the inner scroll: e.g. spacing10 of 30 in portrait on API 23 or later
        // gives 600 + 210 = 810, so a screen height of 2000 leaves 1190.
        int delta = AppSettings.spacing10 * 20;
        if (isPortrait)
            delta += AppSettings.spacing10 * 7;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            delta +=  AppSettings.spacing10;

        ViewGroup.LayoutParams scrollLp = scrollInner.getLayoutParams();
        scrollLp.height = screenHeight - delta;
        scrollInner.setLayoutParams(scrollLp);

        // add click listener to contact developer button
        View contactButton = v.findViewById(R.id.updates_contact_button);

        contactButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), ActivityConfigFrame.class);
                // The "feedback" action reopens ActivityConfigFrame, reusing an instance already
                // in the task.
                myIntent.setAction("feedback");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(myIntent);
            }
        });

        // Setting 25 is written false each time the view is created while this flag is set.
        if (AppSettings.showUpdatesGreenWarning) {
            // clear the warning flag
            AppSettings.saveBooleanSetting(requireActivity(), 25, false);
        }

        return v;
    }

}
