package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationSelectClickListener implements View.OnClickListener {

    public final ActivitySelectLocation activity;

    public LocationSelectClickListener(ActivitySelectLocation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks before hasLocations do nothing. Otherwise the style holder is cached first,
        // then the id and name are returned as RESULT_OK extras.
        if ( activity.hasLocations ) {
            AppSettings.cachedLocation = activity.entry;
            Intent selectIntent = new Intent();
            selectIntent.putExtra("locationId", activity.locationId);
            selectIntent.putExtra("name", activity.title);
            activity.setResult(Activity.RESULT_OK, selectIntent);
            activity.finish();

        }
    }
}
