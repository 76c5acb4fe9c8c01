package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationClearClickListener implements View.OnClickListener {

    public final ActivitySelectLocation location;

    public LocationClearClickListener(final ActivitySelectLocation location) {
        super();
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        // Clearing takes two steps. With text present, a tap empties the field, the edit box and
        // the search view. A tap on an empty field closes the search.
        if (location.searchQuery.isEmpty()) {
            // getCurrentFocus can be null, and then there is no window token to hide the keyboard
            // from.
            if (location.getCurrentFocus() != null) {
                location.inputMethodManager.hideSoftInputFromWindow(location.getCurrentFocus().getWindowToken(), 0);
            }
            location.resetSearchFocus();
        } else {
            location.searchQuery = "";
            location.searchText.setText("");
            location.searchView.setQuery("", false);
            location.loadSearchResults();
        }
    }
}
