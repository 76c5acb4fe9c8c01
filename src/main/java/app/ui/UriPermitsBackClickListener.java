/*
 * Makes its view act like the back key by calling onBackPressed on the URI permissions screen.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;

public class UriPermitsBackClickListener implements View.OnClickListener {
	
	public final ActivityUriPermits permits;
	
	public UriPermitsBackClickListener(ActivityUriPermits permits) {
		
		this.permits = permits;
		
	}
	
	@Override
	public void onClick(View view) {
		
		permits.onBackPressed();
		
	}
	
}
