package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom on scroll listener to implement infinite scrolling and to show the scroll to top button
 */
public class NoteListScrollListener extends RecyclerView.OnScrollListener {
    public final NoteListActivity owner;

    public NoteListScrollListener(NoteListActivity owner) {
        this.owner = owner;
    }

    /**
     * Does nothing while a load is running. loadingMore is set before loadPhotos, so no second
     * load starts until the flag is cleared.
     */
    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {

        if (!owner.loadingMore) {
            //Load more when the first visible item is less than 30 rows from the end
            int firstItem = view.getChildAdapterPosition(view.getChildAt(0));

            int itemCount = owner.photoAdapter.getItemCount();
            // Lists of 30 items or fewer never load more. With 100 items and the first visible at
            // 75, 25 remain, which is below 30, so the next page loads.
            if (itemCount > 30 && itemCount - firstItem < 30) {

                owner.loadingMore = true;
                owner.loadPhotos(true);
            }

            // Hides the scroll-to-top button 500 ms after scrolling stops.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                owner.hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        owner.scrollToTopButton.setVisibility(View.GONE);
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int firstItem = view.getChildAdapterPosition(view.getChildAt(0));

        // Shows the button only when scrolling upward past scrollThreshold. Every other scroll
        // event posts a new hide 500 ms later; a show cancels any pending hides.
        if (dy < 0 && firstItem > owner.scrollThreshold) {
            owner.hideHandler.removeCallbacksAndMessages(null);
            owner.scrollToTopButton.setVisibility(View.VISIBLE);
        } else
            owner.hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    owner.scrollToTopButton.setVisibility(View.GONE);
                }
            }, 500L);
    }
}
