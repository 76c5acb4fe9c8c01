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

        // Puts anchorView's top at the top of the scroll view.
        activity.scrollView.scrollTo(0, activity.anchorView.getTop());
        if (activity.isPortrait) {
            activity.headerView.setVisibility(View.GONE);
            // footerView may be null, but headerView is assumed present.
            if (activity.footerView != null)
                activity.footerView.setVisibility(View.GONE);
        }
    }
}
