/*
 * Drives the notes list's paging and the scroll-to-top button from RecyclerView scroll events,
 * using shared state on NoteListActivity. Near the end of the loaded items, it sets loadingMore
 * and asks the owner to load more notes. The button is shown while scrolling up past
 * scrollThreshold, and a hide is scheduled on the owner's hideHandler otherwise.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NotesScrollListener extends RecyclerView.OnScrollListener {
    public final NoteListActivity owner;
    public NotesScrollListener(NoteListActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // While a load is in progress, neither the paging check nor the idle hide below runs.
        if (!owner.loadingMore) {
            int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            int itemCount = owner.noteAdapter.getItemCount();
            // Load more data when 30 items are still offscreen
            if ((itemCount > 30) && (itemCount - firstVisibleItem < 30)) {
                // Set before loadNotes so that further state changes do not request the same page
                // again until loadingMore is cleared.
                owner.loadingMore = true;
                owner.loadNotes(true);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {    // stopped
                owner.hideHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                owner.scrollToTopButton.setVisibility(View.GONE);
                            }
                        }, 500);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        if ((dy < 0) && (firstVisibleItem > owner.scrollThreshold)) {
            // Scrolling up past the threshold cancels every pending hide on the handler, so the
            // button stays visible.
            owner.hideHandler.removeCallbacksAndMessages(null);
            owner.scrollToTopButton.setVisibility(View.VISIBLE);
        } else {
            // Any other scroll, including each downward step, queues another hide 500 ms later.
            owner.hideHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            owner.scrollToTopButton.setVisibility(View.GONE);
                        }
                    }, 500);
        }
    }

}
