package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationToggleListener implements View.OnClickListener {
    public LocationToggleListener(ActivitySelectLocation $location) {
        location = $location;
    }

    @Override
    public void onClick(View view) {
        // Inverts the current activated state of addLocation, so repeated clicks alternate.
        location.setLocationEditVisible(!location.addLocation.isActivated());
    }

    public final ActivitySelectLocation location;
}
