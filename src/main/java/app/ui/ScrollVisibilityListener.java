package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listens to scrolling of the list.
 * Loads more items on scrolling (Album list)
 * Shows/hides floating "scroll to top" button (shown when scrolling up past host.scrollThreshold items)
 */
public class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
	/* The calling list activity. */
	public final NoteListActivity host;

	/**
	 * Constructs an instance.
	 *
	 * @param host The calling list activity.
	 */
	public ScrollVisibilityListener(NoteListActivity host) {
		this.host = host;
	}

	/**
	 * May load additional items if the list is almost at the bottom.
	 *
	 * @param recyclerView The recyclerview that scrolled.
	 * @param newState     The new scrolling state.
	 */
	@Override
	public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
		// Skip while a load is pending, so one scroll cannot start several loads.
		if (host.loadingMore) return;
		final int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
		// load more
		int itemCount = host.locationTreeAdapter.getItemCount();
		// Only lists over 30 items load more; with 100 items and the first visible at 75, 25
		// remain, which is under 30, so more load.
		if (itemCount > 30) {
			if (itemCount - firstVisibleItem < 30) {
				// The flag is set before loading so later scroll events see it.
				host.loadingMore = true;
				host.loadLocationTree(true);
			}
		}

		// Once scrolling stops, the button hides after 500 ms.
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			host.hideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					host.scrollToTopButton.setVisibility(View.GONE);
				}
			}, 500L);
		}
	}

	/**
	 * Shows the button while scrolling up once the first visible item is past host.scrollThreshold;
	 * otherwise hides it after a delay.
	 *
	 * @param recyclerView The recyclerview that scrolled
	 * @param dx           Horizontal scrolling amount (not used)
	 * @param dy           Vertical  scrolling amount of change since last scroll event
	 */
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, final int dy) {
		final int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));

		// Negative dy means scrolling up; the button shows only then, and only past the threshold.
		if (dy < 0) {
			if (firstVisibleItem > host.scrollThreshold) {
				host.hideHandler.removeCallbacksAndMessages(null);
				host.scrollToTopButton.setVisibility(View.VISIBLE);
				return;
			}
		}

		// Any other scroll hides the button after 500 ms.
		host.hideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				host.scrollToTopButton.setVisibility(View.GONE);
			}
		}, 500L);
	}
}
