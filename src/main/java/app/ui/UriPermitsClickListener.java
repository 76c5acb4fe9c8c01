/*
 * Toggles the URI permissions screen between its explanation and the list of granted URIs. The
 * list appears only when the explanation is visible and the adapter has entries. Otherwise the
 * explanation returns, with its see-permits view hidden when there is nothing to list.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;

public class UriPermitsClickListener implements View.OnClickListener {
	
	public final ActivityUriPermits permits;
	
	public UriPermitsClickListener(ActivityUriPermits permits) {
		
		this.permits = permits;
		
	}
	
	@Override
	public void onClick(View view) {
		
		if (permits.explanationView.getVisibility() == View.VISIBLE &&
				!permits.uriAdapter.isEmpty()) {
			
			permits.uriList.setVisibility(View.VISIBLE);
			permits.releasePermitsView.setVisibility(View.GONE);
			permits.explanationView.setVisibility(View.GONE);
			
		} else {
			
			permits.explanationView.setVisibility(View.VISIBLE);
			
			if (permits.uriAdapter.isEmpty()) {
				
				permits.seePermitsView.setVisibility(View.GONE);
				
			} else {
				
				permits.seePermitsView.setVisibility(View.VISIBLE);
				
			}
			
			permits.uriList.setVisibility(View.GONE);
			permits.releasePermitsView.setVisibility(View.GONE);
			
			// The scroll to the top waits 100 ms, after the visibility changes have had time to
			// lay out; Handler() binds to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					permits.scrollView.scrollTo(0, 0);
					
				}
				
			}, 100);
			
		}
		
	}
	
}
