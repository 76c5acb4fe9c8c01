/*
 * Toggles the hint on a note's hours field with focus, and asks the input method to show the
 * keyboard for that field when it gains focus.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class NoteFocusListener implements View.OnFocusChangeListener {
    public final ActivityEditNote note;

    public NoteFocusListener(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hours field is used whatever view v is, so this listener is meant for that field
        // alone.
        if (hasFocus) {
            note.hoursEdit.setHint(null);
            // SHOW_IMPLICIT is a request the input method may decline, unlike a forced show.
            note.inputMethodManager.showSoftInput(note.hoursEdit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // The hint comes back only once focus leaves, so an empty field is not shown with a
            // hint while being typed in.
            note.hoursEdit.setHint(R.string.zer00);
        }
    }
}
