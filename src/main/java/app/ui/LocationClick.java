/*
 * Click handler on the location screen that opens the city list by calling
 * ActivitySelectLocation.openCityList with the activity.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationClick implements View.OnClickListener{

        public final ActivitySelectLocation activity;

        public LocationClick(ActivitySelectLocation act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            ActivitySelectLocation.openCityList( activity);
        }
}
