/*
 * Gives a note card in the random-note list a background spacer tall enough to fill the space left
 * below its content. The card is measured at a fixed width, and any leftover height larger than
 * the spacing threshold goes to the spacer. The same check is repeated once after a second. The
 * list is then scrolled back to its first item.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.vellarel.travelness_travel_diary.ActivityRandomNote;

import app.model.NoteHolder;
import app.util.AppSettings;

// Stretches the spacer to fill the remaining height, then measures once more after a delay
public class DelayedMeasureRunnable implements Runnable {
    public final ActivityRandomNote.NoteAdapter parent;
    public final NoteHolder item;
    public final int width;
    /**
     * Height the card should fill, in pixels; the spacer receives availableHeight minus the
     * measured card height.
     */
    public final int availableHeight;

    public DelayedMeasureRunnable(ActivityRandomNote.NoteAdapter adapter, NoteHolder item, int width, int height) {
        this.parent = adapter;
        this.item = item;
        this.width = width;
        this.availableHeight = height;
    }

    @Override
    public void run() {
        // Exact width with unspecified height yields the card's natural content height, e.g.
        // availableHeight 1200 and measured 900 leave 300 px for the spacer.
        item.root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A leftover at or below spacing5 leaves the spacer untouched and skips the delayed pass.
        if ((availableHeight - item.root.getMeasuredHeight()) > AppSettings.spacing5) {
            ViewGroup.LayoutParams layoutParams = item.bgSpace.getLayoutParams();
            layoutParams.height = availableHeight - item.root.getMeasuredHeight();
            item.bgSpace.setLayoutParams(layoutParams);
            // The no-argument Handler binds to the calling thread's Looper, so run must execute on
            // a thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    if ((availableHeight - item.root.getMeasuredHeight()) > AppSettings.spacing5) {
                        ViewGroup.LayoutParams layoutParams = item.bgSpace.getLayoutParams();
                        layoutParams.height = availableHeight - item.root.getMeasuredHeight();
                        item.bgSpace.setLayoutParams(layoutParams);
                    }
                }
            }, 1000);
        }
        // Runs whether or not the spacer was resized, so the list always returns to its first
        // position.
        parent.activity.noteList.scrollToPosition(0);
    }
}
