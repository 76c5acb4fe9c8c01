package app.ui;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

/**
 * Listen for search text changes on the location picker search box
 */
public class LocationSearchListener implements SearchView.OnQueryTextListener {
    public final ActivitySelectLocation location;

    public LocationSearchListener(ActivitySelectLocation location) {
        this.location = location;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Text changes are ignored until searchActive is set.
        if (location.searchActive) {
            // An empty query replaces currentQuery only when the last query was one character,
            // i.e. the user erased it. Other empty queries keep the previous text.
            if (query.isEmpty() && (location.currentQuery.length() == 1)) {
                location.currentQuery = query;
                location.suggestions.setQuery(query, false);
            } else if (!query.isEmpty()) {
                location.currentQuery = query;
            }
            location.refreshList();
            if (location.emptyMessage != null) {
                location.emptyMessage.setVisibility(View.GONE);
            }
            if (location.headerView != null) {
                location.headerView.setVisibility(View.GONE);
            }

            // scroll the search anchor into view after a short delay
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            location.scrollView.scrollTo(0, location.searchAnchor.getTop());
                        }
                    }, 200);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Unlike text changes, a submitted query is always stored, even when empty. It is also
        // stored whether or not searchActive is set.
        location.currentQuery = query;
        location.refreshList();
        return true;
    }
}
