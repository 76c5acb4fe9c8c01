/*
 * Stops the parent view from intercepting a gesture once the finger moves within the touched view.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class ParentTouchListener implements View.OnTouchListener {

    public ParentTouchListener(ActivityEditNote activityEditNote) {
        // NOP
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false lets the touched view handle the event as usual.
        return false;
    }
}
