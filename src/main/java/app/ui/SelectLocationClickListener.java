/*
 * On click, opens the country list for the stored location activity, passing false as
 * openCountryList's second argument.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class SelectLocationClickListener implements View.OnClickListener {
    public final ActivitySelectLocation activity;

    public SelectLocationClickListener(ActivitySelectLocation activitySelectLocation) {
        activity = activitySelectLocation;
    }

    @Override
    public void onClick(View view) {
        ActivitySelectLocation.openCountryList(activity, false);
    }
}
