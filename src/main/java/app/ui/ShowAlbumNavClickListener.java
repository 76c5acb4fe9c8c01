/*
 * Switches the album screen's tab. It goes to tab 2 when restoreIndex is 1 and the album has
 * stars, and otherwise to tab 1, clearing starredOnly first whenever stars exist.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class ShowAlbumNavClickListener implements View.OnClickListener {
	
	public final ActivityShowAlbum album;
	
	public ShowAlbumNavClickListener(ActivityShowAlbum album) {
		
		this.album = album;
		
	}
	
	@Override
	public void onClick(View view) {
		
		if (album.restoreIndex == 1 && album.hasStars) {
			
			ActivityShowAlbum.switchTab(album, 2);
			
		} else {
			
			if (album.hasStars) {
				
				album.starredOnly = false;
				
			}
			
			ActivityShowAlbum.switchTab(album, 1);
			
		}
		
	}
	
}
