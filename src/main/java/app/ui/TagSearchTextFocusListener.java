/*
 * When searchEditText gains focus, this scrolls to it, hides the header and footer if the header
 * exists, shows the keyboard and marks a search pending. On blur it marks a search pending only
 * while the keyboard still accepts text. Both paths end in checkKeyboardState.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

public class TagSearchTextFocusListener implements View.OnFocusChangeListener {

    public final ActivityTagSearch search;

    public TagSearchTextFocusListener(final ActivityTagSearch search) {
        super();
        this.search = search;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (search.searchEditText.hasFocus()) {
            search.scrollView.scrollTo(0, search.searchEditText.getTop());
            // Only header is null-checked; footer is used whenever header is non-null.
            if (search.header != null) {
                search.header.setVisibility(View.GONE);
                search.footer.setVisibility(View.GONE);
            }
            search.inputMethodManager.showSoftInput(v.findFocus(), 0);
            search.searchPending = true;
            search.checkKeyboardState();
        }
        else {
            if (search.inputMethodManager.isActive() &&
                    search.inputMethodManager.isAcceptingText()) {
                search.searchPending = true;
                search.checkKeyboardState();
            }
        }
    }
}
