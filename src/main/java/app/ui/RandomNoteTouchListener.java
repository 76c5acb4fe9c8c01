/*
 * Tracks whether a touch on a random-note view is still a tap. It stores the down point on the
 * adapter and clears tapValid once the finger moves more than 10 px on either axis. It always
 * returns false, so the view's own handlers still receive every event.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityRandomNote;

public class RandomNoteTouchListener implements View.OnTouchListener {
	
	public final ActivityRandomNote.NoteAdapter gesture;
	
	public RandomNoteTouchListener(ActivityRandomNote.NoteAdapter gesture) {
		
		this.gesture = gesture;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			gesture.downX = event.getX();
			gesture.downY = event.getY();
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// While tagsOverflow is true, the parent is told not to intercept the gesture; when it
			// is false, interception is allowed again.
			v.getParent().requestDisallowInterceptTouchEvent(gesture.tagsOverflow);
			
			if (gesture.tapValid && (Math.abs(gesture.downX - event.getX()) > 10.0f ||
					Math.abs(gesture.downY - event.getY()) > 10.0f)) {
				
				gesture.tapValid = false;
				
			}
			
		}
		
		return false;
		
	}
	
}
