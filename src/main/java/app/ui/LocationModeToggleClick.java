/*
 * Collapses the region selection on the location screen into a single header button, then hides
 * the lists through hideHeaders.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationModeToggleClick implements View.OnClickListener{

        public final ActivitySelectLocation activity;

        public LocationModeToggleClick(ActivitySelectLocation act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {

            // The region container and name are hidden first. hasCity then picks which region
            // header shows before the lists are hidden.
            activity.regionContainer.setVisibility(View.GONE);
            activity.selectedRegion.setVisibility(View.GONE);
            // With a city, the top header is shown and the other header is hidden; without one,
            // the reverse. Exactly one of the two ends up visible.
            if (activity.hasCity) {
                activity.regionHeaderButtonTop.setVisibility(View.VISIBLE);
                activity.regionHeaderButton.setVisibility(View.GONE);
            } else {
                activity.regionHeaderButtonTop.setVisibility(View.GONE);
                activity.regionHeaderButton.setVisibility(View.VISIBLE);
            }

            ActivitySelectLocation.hideHeaders(activity);
        }
}
