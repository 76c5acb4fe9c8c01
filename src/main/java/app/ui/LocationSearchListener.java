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
        // Text changes are ignored until updatingQuery is set.
        if (location.updatingQuery) {
            // An empty query replaces searchQuery only when the last query was one character,
            // i.e. the user erased it. Other empty queries keep the previous text.
            if (query.isEmpty() && (location.searchQuery.length() == 1)) {
                location.searchQuery = query;
                location.searchView.setQuery(query, false);
            } else if (!query.isEmpty()) {
                location.searchQuery = query;
            }
            location.loadSearchResults();
            if (location.footer != null) {
                location.footer.setVisibility(View.GONE);
            }
            if (location.headerTitle != null) {
                location.headerTitle.setVisibility(View.GONE);
            }

            // scroll the search anchor into view after a short delay
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            location.scrollView.scrollTo(0, location.searchView.getTop());
                        }
                    }, 200);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Unlike text changes, a submitted query is always stored, even when empty. It is also
        // stored whether or not updatingQuery is set.
        location.searchQuery = query;
        location.loadSearchResults();
        return true;
    }
}
