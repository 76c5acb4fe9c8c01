/*
 * On click, opens the region list for the held ActivitySelectLocation through the static
 * openRegionList, passing false.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class SelectLocationListener implements View.OnClickListener {
    public final ActivitySelectLocation location;

    public SelectLocationListener(ActivitySelectLocation passedLocation) {
        location = passedLocation;
    }
    public void onClick(View v) {
        ActivitySelectLocation.openRegionList(location,false);
    }
}
