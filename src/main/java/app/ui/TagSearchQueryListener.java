/*
 * Keeps ActivityTagSearch.searchText in step with its search view and refreshes suggestions on
 * each change. Each change also hides the header and footer, then scrolls the search view to the
 * top 200 ms later. Submitting stores the text and loads suggestions.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

public class TagSearchQueryListener implements SearchView.OnQueryTextListener {

    public final ActivityTagSearch activity;


    public TagSearchQueryListener(ActivityTagSearch activity){
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Deleting the last remaining character sets searchText to the empty string and puts it
        // back into the view. An empty change at any other length leaves searchText unchanged.
        if(s.isEmpty() && activity.searchText.length() == 1) {
            activity.searchText = s.replace("\"", "“");
            activity.searchView.setQuery(activity.searchText, false);
        }
        else if(!s.isEmpty()) activity.searchText = s;
        ActivityTagSearch.refreshSuggestions(activity);
        // The footer is hidden only inside this check, so it is read only when the header exists.
        if(activity.header != null) {
            activity.header.setVisibility(View.GONE);
            activity.footer.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.scrollView.scrollTo(0, activity.searchView.getTop());
            }
        }, 200);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Stores the text first, because loadSuggestions reads searchText.
        activity.searchText = s;
        activity.loadSuggestions();
        return true;
    }
}
