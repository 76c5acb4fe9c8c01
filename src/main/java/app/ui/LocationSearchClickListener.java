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
		// Hide the city container and name and show its header before hiding the lists.
		activity.cityContainer.setVisibility(View.GONE);
		activity.cityHeaderButton.setVisibility(View.VISIBLE);
		activity.selectedCity.setVisibility(View.GONE);
		ActivitySelectLocation.hideHeaders(activity);
	}
}
