/*
 * On click, resets the tag search view and does nothing else.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

// OnClickListener resetting the search view
public class TagSearchRefreshListener implements View.OnClickListener {
    public final ActivityTagSearch search;

    public TagSearchRefreshListener(ActivityTagSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.resetSearchView();
    }
}
