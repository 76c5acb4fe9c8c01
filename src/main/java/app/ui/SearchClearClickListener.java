/*
 * Handles the clear button of ActivityShowAlbum's search. With an empty query, it hides the
 * keyboard if a view has focus and closes the search. Otherwise, it empties the query in the
 * stored field, the edit text and the search view, then reloads the notes.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class SearchClearClickListener implements View.OnClickListener {

    public final ActivityShowAlbum activity;


    public SearchClearClickListener(ActivityShowAlbum activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.suppressEmptyState = false;
        if(activity.searchQuery.isEmpty()) {
            if(activity.getCurrentFocus() != null)
                activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            activity.closeSearch();
            activity.setSearchVisible(true);
        }
        else {
            activity.searchQuery = "";
            activity.searchEditText.setText("");
            activity.searchView.setQuery("", false);
            // Set only for this reload. The empty-query path leaves suppressEmptyState false.
            activity.suppressEmptyState = true;
            activity.loadNotes(false);
        }
    }
}
