/*
 * Handles a click on the tag search clear control. With text present it only clears the text, so a
 * following click finds it empty and instead hides the keyboard and resets the search view.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

@SuppressWarnings("ALL")
public class ClearSearchListener implements View.OnClickListener {
    public final ActivityTagSearch activity;

    public ClearSearchListener(ActivityTagSearch activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.searchText.isEmpty()) {
            // Nothing to clear: hide the keyboard and reset the search view
            if (this.activity.getCurrentFocus() != null) {
                this.activity.inputMethodManager.hideSoftInputFromWindow(
                        this.activity.getCurrentFocus().getWindowToken(),
                        0);
            }
            this.activity.resetSearchView();
        } else {
            // Clear the current search text
            this.activity.searchText = "";
            this.activity.searchEditText.setText(this.activity.searchText);

            // Passing false updates the query shown without submitting it.
            this.activity.searchView.setQuery(this.activity.searchText, false);
            // Suggestions are reloaded for the now-empty query.
            this.activity.loadSuggestions();
        }
    }
}
