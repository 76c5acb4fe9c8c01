/*
 * Watches the album list's scrolling to page in more locations and to drive the scroll-to-top
 * button, using state kept on the NoteListActivity it holds. A scroll-state change asks the
 * activity to load more once fewer than 30 items lie below the first visible one. It sets
 * loadingMore first, so no second request starts while that flag stays set. Idle states (while
 * nothing is loading) and most scroll events post a 500 ms hide of the button on the activity's
 * shared hideHandler.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumScrollListener extends RecyclerView.OnScrollListener {
	
	public final NoteListActivity album;
	
	public AlbumScrollListener(NoteListActivity album) {
		
		super();
		
		this.album = album;
		
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		
		if (!album.loadingMore) {
			
			View topView = recyclerView.getChildAt(0);
			int firstVisibleItem = recyclerView.getChildAdapterPosition(topView);
			int totalItemCount = album.locationDateAdapter.getItemCount();
			
			// Example: with 100 items and position 75 first visible, 100 - 75 = 25 < 30, so more
			// are loaded; lists of 30 items or fewer never trigger this.
			boolean lastItem = (totalItemCount > 30) &&
					(totalItemCount - firstVisibleItem < 30);
			
			if (lastItem) {
				
				album.loadingMore = true;
				album.loadLocations(true);
				
			}
			
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				
				album.hideHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						album.scrollToTopButton.setVisibility(View.GONE);
						
					}
					
				}, 500);
				
			}
			
		}
		
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		
		View topView = recyclerView.getChildAt(0);
		int firstVisibleItem = recyclerView.getChildAdapterPosition(topView);
		
		// The button shows only while scrolling up past scrollThreshold, cancelling pending hides.
		// Every other scroll event posts its own delayed hide.
		if ((dy < 0 && firstVisibleItem > album.scrollThreshold)) {
			
			album.hideHandler.removeCallbacksAndMessages(null);
			album.scrollToTopButton.setVisibility(View.VISIBLE);
			
		} else {
			
			album.hideHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					album.scrollToTopButton.setVisibility(View.GONE);
					
				}
				
			}, 500);
			
		}
		
	}
	
}
