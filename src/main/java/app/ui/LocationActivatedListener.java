/*
 * Click listener bound to one ActivitySelectLocation; it keeps no state of its own and reads the
 * current state from headerFreq's activated flag before calling setFreqHeaderActive.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationActivatedListener implements View.OnClickListener {
    public final ActivitySelectLocation location;

    public LocationActivatedListener(ActivitySelectLocation $location) {
        location = $location;
    }

    @Override
    public void onClick(View view) {
        // Inverts headerFreq's current activated state on every click.
        location.setFreqHeaderActive(!location.headerFreq.isActivated());
    }
}
