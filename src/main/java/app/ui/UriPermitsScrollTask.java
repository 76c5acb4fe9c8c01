/*
 * Scrolls the scrollView of ActivityUriPermits to its top-left corner, x and y both zero, when
 * run.
 */
package app.ui;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;

// Runnable for scrolling to top
public class UriPermitsScrollTask implements Runnable {
    public final ActivityUriPermits permits;

    public UriPermitsScrollTask(ActivityUriPermits permits) {
        this.permits = permits;
    }

    @Override
    public void run() {
        permits.scrollView.scrollTo(0, 0);
    }
}
