package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationSearchClickListener implements View.OnClickListener {
	public final ActivitySelectLocation activity;

	public LocationSearchClickListener(ActivitySelectLocation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Hide the button and the empty view and show the list before starting the search.
		activity.searchButton.setVisibility(View.GONE);
		activity.locationList.setVisibility(View.VISIBLE);
		activity.emptyView.setVisibility(View.GONE);
		ActivitySelectLocation.startSearch(activity);
	}
}
