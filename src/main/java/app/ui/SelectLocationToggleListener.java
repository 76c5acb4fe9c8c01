/*
 * On click, sets every header item of the location screen to the opposite of headerAll's current
 * activated state.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

// OnClickListener flipping the state of the toggle button
public class SelectLocationToggleListener implements View.OnClickListener {
    public final ActivitySelectLocation location;

    public SelectLocationToggleListener(ActivitySelectLocation location) {
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        location.setAllHeaderActive(!location.headerAll.isActivated());
    }
}
