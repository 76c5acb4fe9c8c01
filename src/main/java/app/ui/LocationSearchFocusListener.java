package app.ui;

import android.os.Handler;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationSearchFocusListener implements View.OnFocusChangeListener {
    public final ActivitySelectLocation location;

    public LocationSearchFocusListener(final ActivitySelectLocation location) {
        super();
        this.location = location;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The branch follows searchView's focus rather than the hasFocus argument. Losing focus
        // closes the search, and gaining it scrolls to searchView after 200 ms.
        if (location.searchView.hasFocus()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    location.scrollView.scrollTo(0, location.searchView.getTop());
                }
            }, 200);
        }
        else {
            location.resetSearchFocus();
        }
    }
}
