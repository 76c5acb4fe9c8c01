/*
 * Closes the tag search screen with RESULT_OK and no result intent, so the caller receives null
 * data.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

public class TagSearchDoneClickListener implements View.OnClickListener {
	
	public final ActivityTagSearch search;
	
	public TagSearchDoneClickListener(ActivityTagSearch search) {
		
		this.search = search;
		
	}
	
	@Override
	public void onClick(View view) {
		
		search.setResult(Activity.RESULT_OK, null);
		search.finish();
		
	}
	
}
