/*
 * Handles the done, go and search keyboard actions on the tag search field by hiding the soft
 * keyboard and resetting the search view. It returns false even then, so the text view's default
 * action handling still runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

public class TagSearchEditorListener implements TextView.OnEditorActionListener {
	
	public final ActivityTagSearch search;
	
	public TagSearchEditorListener(ActivityTagSearch search) {
		
		this.search = search;
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if (actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_ACTION_GO ||
				actionId == EditorInfo.IME_ACTION_SEARCH) {
			
			search.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			search.resetSearchView();
			
		}
		
		return false;
		
	}
	
}
