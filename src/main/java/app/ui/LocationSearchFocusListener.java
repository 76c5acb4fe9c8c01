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
        // The branch follows mapHandler's focus rather than the hasFocus argument. Losing focus
        // closes the search, and gaining it scrolls to scrollAnchor after 200 ms.
        if (location.mapHandler.hasFocus()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    location.scrollView.scrollTo(0, location.scrollAnchor.getTop());
                }
            }, 200);
        }
        else {
            location.closeSearch();
        }
    }
}
