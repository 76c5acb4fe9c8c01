/*
 * Expands the album screen's app bar with animation on click, whatever its current offset.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class HeaderExpandClickListener implements View.OnClickListener {
	
	public final ActivityShowAlbum album;
	
	public HeaderExpandClickListener(ActivityShowAlbum album) {
		
		this.album = album;
		
	}
	
	@Override
	public void onClick(View view) {
		
		album.appBarLayout.setExpanded(true, true);
		
	}
	
}
