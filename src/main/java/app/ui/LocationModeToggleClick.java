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

            // The map and no-results views are hidden first. mapMode, which is only read here,
            // then picks which container shows before the list is refreshed.
            activity.mapView.setVisibility(View.GONE);
            activity.noResultsView.setVisibility(View.GONE);
            if (activity.mapMode) {
                activity.mapContainer.setVisibility(View.VISIBLE);
                activity.listContainer.setVisibility(View.GONE);
            } else {
                activity.mapContainer.setVisibility(View.GONE);
                activity.listContainer.setVisibility(View.VISIBLE);
            }

            ActivitySelectLocation.refreshLocations(activity);
        }
}
