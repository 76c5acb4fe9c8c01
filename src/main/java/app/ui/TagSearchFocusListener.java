package app.ui;

import android.os.Handler;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

/**
 * Scrolls to the search box when it gains focus, resets the search view otherwise
 */
public class TagSearchFocusListener implements View.OnFocusChangeListener {
    public final ActivityTagSearch search;

    public TagSearchFocusListener(ActivityTagSearch search) {
        this.search = search;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (search.searchView.hasFocus()) {
            // scroll the search box into view after a short delay
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            search.scrollView.scrollTo(0, search.searchView.getTop());
                        }
                    }, 200);
        } else {
            // Any focus change that leaves the search box without focus resets the search view.
            search.resetSearchView();
        }
    }

}
