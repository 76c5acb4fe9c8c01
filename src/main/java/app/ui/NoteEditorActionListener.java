/*
 * Finishes editing on the note screen's minutes field when the keyboard's done action fires. It
 * pads a single digit with a leading zero, so 5 becomes 05, then hides the keyboard, clears focus
 * and lets the note reset. Returning true consumes only the done action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class NoteEditorActionListener implements TextView.OnEditorActionListener {
	
	public final ActivityEditNote note;
	
	public NoteEditorActionListener(ActivityEditNote note) {
		
		this.note = note;
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			
			if (note.minsEdit.getText().length() == 1) {
				
				note.minsEdit.getText().insert(0, "0");
				
			}
			
			note.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			note.hideKeyboardAndReset();
			
			return true;
			
		}
		
		return false;
		
	}
	
}
