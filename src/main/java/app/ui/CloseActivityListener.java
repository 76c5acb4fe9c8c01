/*
 * Click handler that finishes the location-selection activity it holds, closing that screen.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class CloseActivityListener implements View.OnClickListener {

    public final ActivitySelectLocation activity;

    public CloseActivityListener(ActivitySelectLocation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
