package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationFocusListener implements View.OnFocusChangeListener {

    public final ActivitySelectLocation location;

    public LocationFocusListener(ActivitySelectLocation location) {
        this.location = location;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // If the searchText field has focus
        // Open the SoftInput keyboard
        // Refresh
        if (location.searchText.hasFocus()) {

            // Ensure select list is visible
            location.scrollView.scrollTo(0, location.searchView.getTop());

            // Header and footer may be null and are hidden only when present.
            if (location.headerTitle != null) {
                location.headerTitle.setVisibility(View.GONE);
            }
            if (location.footer != null) {
                location.footer.setVisibility(View.GONE);
            }

            // findFocus() returns the focused view inside v, which is what receives the keyboard.
            location.inputMethodManager.showSoftInput(v.findFocus(), 0);
            location.searchPending = true;
            location.scheduleSearchCheck();
        } else {
            // If the search field loses focus
            // or the SoftInput keyboad closes
            // refresh to ensure more accurate result
            if (location.inputMethodManager.isActive() && location.inputMethodManager.isAcceptingText()) {
                // Keyboard focus has been updated and the SoftInput Keyboard is on screen again
                location.searchPending = true;
                location.scheduleSearchCheck();
            } else {
                // Keyboard gone and field unfocused: header and footer stay hidden, as they do
                // while searching.
                if (location.headerTitle != null) {
                    location.headerTitle.setVisibility(View.GONE);
                }
                if (location.footer != null) {
                    location.footer.setVisibility(View.GONE);
                }
            }
        }
    }
}
