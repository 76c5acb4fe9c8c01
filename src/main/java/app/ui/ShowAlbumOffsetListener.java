/*
 * Animates the album header as the app bar scrolls, only in full-screen mode. excess is the
 * distance left before full collapse. Once it drops below half the range, the expanded or search
 * panel is shown, faded and resized. Otherwise the panel shrinks to spacing15 and the icons switch
 * to delete and edit. appBarExpanded and alwaysShowList are written back to the activity for other
 * code to read.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;
import com.vellarel.travelness_travel_diary.R;
import com.google.android.material.appbar.AppBarLayout;

import app.util.AppSettings;

public class ShowAlbumOffsetListener implements AppBarLayout.OnOffsetChangedListener {
	
	public final ActivityShowAlbum album;
	public final int offset;
	public final int baseHeight;
	
	public ShowAlbumOffsetListener(ActivityShowAlbum album, int offset, int baseHeight) {
		
		this.album = album;
		this.offset = offset;
		this.baseHeight = baseHeight;
		
	}
	
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		
		if (album.fullScreen) {
			
			int range = appBarLayout.getTotalScrollRange();
			int excess = range - Math.abs(verticalOffset);
			float fulls = range / 2f;
			float newHeight;
			float f;
			
			// Shadow alpha falls 1.5 times as fast as the offset. For example, range 400 and
			// offset -200 give (400 - 300) / 400 = 0.25.
			f = (range - Math.abs(verticalOffset) * 1.5f) / range;
			album.shadowView.setAlpha(f);
			
			if (excess < fulls) {
				
				album.appBarExpanded = true;
				boolean hasSearch = album.restoreIndex == 1 || album.restoreIndex == 2;
				
				// The search panel replaces the expanded panel only at full collapse, in portrait,
				// on tab 1 or 2, with search collapsed.
				if (excess <= 0 && hasSearch && album.isPortrait && album.searchCollapsed) {
					
					album.searchPanel.setVisibility(View.VISIBLE);
					album.expandedPanel.setVisibility(View.GONE);
					
				} else {
					
					album.searchPanel.setVisibility(View.GONE);
					album.expandedPanel.setVisibility(View.VISIBLE);
					album.searchIcon.setImageResource(R.drawable.ic_search);
					
				}
				
				// This replaces the ic_search image set in the branch above.
				if (hasSearch) {
					
					album.searchIcon.setImageResource(album.searchIconOnOff);
					
				} else {
					
					album.searchIcon.setImageBitmap(null);
					
				}
				
				// Example: range 400 and excess 100 give fulls 200, alpha 1 - 100/200 = 0.5, and a
				// height of offset minus half of baseHeight. At excess 0 the alpha is 1 and the
				// height equals offset.
				f = 1f - ((float) excess / fulls);
				album.expandedPanel.setAlpha(f);
				newHeight = (int) ((float) baseHeight * 2f * excess / range);
				newHeight = offset - newHeight;
				ViewGroup.LayoutParams params = album.expandedPanel.getLayoutParams();
				params.height = (int) newHeight;
				album.expandedPanel.setLayoutParams(params);
				
				if (!album.autoCollapse) {
					
					album.filterIcon.setImageResource(album.filterIconRes);
					album.filterIcon.setAlpha(f);
					album.searchIcon.setAlpha(f);
					
				}
				
				album.alwaysShowList = true;
				
			} else {
				
				album.appBarExpanded = false;
				album.searchPanel.setVisibility(View.GONE);
				album.expandedPanel.setVisibility(View.INVISIBLE);
				
				ViewGroup.LayoutParams params = album.expandedPanel.getLayoutParams();
				params.height = AppSettings.spacing15;
				album.expandedPanel.setLayoutParams(params);
				
				// Icon alpha falls twice as fast here. For example, range 400 and offset -100 give
				// (400 - 200) / 400 = 0.5.
				f = (range - Math.abs(verticalOffset) * 2f) / range;
				
				if (!album.autoCollapse) {
					
					album.filterIcon.setImageResource(R.drawable.ic_delete);
					album.searchIcon.setImageResource(R.drawable.ic_edit);
					album.searchIcon.setVisibility(View.VISIBLE);
					album.filterIcon.setAlpha(f);
					album.searchIcon.setAlpha(f);
					album.alwaysShowList = false;
					
				}
				
			}
			
		}
		
	}
	
}
