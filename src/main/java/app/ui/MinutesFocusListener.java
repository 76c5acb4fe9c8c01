/*
 * Clears the minutes field's hint and asks for the soft keyboard when the field gains focus, then
 * puts the hint back when focus leaves.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class MinutesFocusListener implements View.OnFocusChangeListener {
	
	public final ActivityEditNote note;
	
	public MinutesFocusListener(ActivityEditNote note) {
		
		this.note = note;
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Acts on note.minsEdit and ignores v, so this listener changes the minutes field
		// whichever view it is attached to.
		if (hasFocus) {
			
			// The hint is cleared while editing and set back when focus leaves.
			note.minsEdit.setHint(null);
			note.inputMethodManager.showSoftInput(note.minsEdit,
					InputMethodManager.SHOW_IMPLICIT);
			
		} else {
			
			note.minsEdit.setHint(R.string.zer00);
			
		}
		
	}
	
}
