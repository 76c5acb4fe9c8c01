/*
 * Click handler on the location screen that collapses the country selection back to its header
 * button.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationSearchClick implements View.OnClickListener{

        public final ActivitySelectLocation activity;

        public LocationSearchClick(ActivitySelectLocation act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            // Swaps the country container for its header, then hides the lists.
            activity.countryContainer.setVisibility(View.GONE);
            activity.countryHeaderButton.setVisibility(View.VISIBLE);
            ActivitySelectLocation.hideHeaders(activity);
        }
}
