package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

// scrolls to the anchor view and hides header and footer in portrait mode
public class LocationScrollListener implements View.OnClickListener {

    public final ActivitySelectLocation activity;

    public LocationScrollListener(ActivitySelectLocation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Puts searchView's top at the top of the scroll view.
        activity.scrollView.scrollTo(0, activity.searchView.getTop());
        if (activity.isPortrait) {
            activity.headerTitle.setVisibility(View.GONE);
            // footer may be null, but headerTitle is assumed present.
            if (activity.footer != null)
                activity.footer.setVisibility(View.GONE);
        }
    }
}
