package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

public class TagSearchScrollClickListener implements View.OnClickListener {
	
	public final ActivityTagSearch search;
	
	public TagSearchScrollClickListener(ActivityTagSearch search) {
		
		this.search = search;
		
	}
	
	@Override
	public void onClick(View view) {
		
		// Scrolls so the search view starts at the top. The footer is hidden only alongside a
		// non-null header.
		search.scrollView.scrollTo(0, search.searchView.getTop());
		
		if (search.header != null) {
			
			search.header.setVisibility(View.GONE);
			search.footer.setVisibility(View.GONE);
			
		}
		
	}
	
}
