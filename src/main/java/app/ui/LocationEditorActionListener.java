/*
 * Runs a location search when the keyboard's search action is pressed in the location field: the
 * keyboard is hidden, then the activity loads results.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class LocationEditorActionListener implements TextView.OnEditorActionListener {
    public final ActivitySelectLocation location;

    public LocationEditorActionListener(ActivitySelectLocation location) {
        this.location = location;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                location.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                location.loadSearchResults();
                break;
        }
        // Returning false leaves the event unconsumed for default handling; other action ids are
        // ignored.
        return false;
    }
}
