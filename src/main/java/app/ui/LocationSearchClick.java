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
            // Swaps the search button for the search panel, then refreshes the location results.
            activity.searchButton.setVisibility(View.GONE);
            activity.searchPanel.setVisibility(View.VISIBLE);
            ActivitySelectLocation.refreshLocations(activity);
        }
}
