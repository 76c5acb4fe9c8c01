/*
 * Keeps the minutes field of a note editor in view while it changes, and trims entries above 59.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class NoteTimeTextWatcher implements TextWatcher {
    public final ActivityEditNote note;

    public NoteTimeTextWatcher(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Jumps straight to the field's top during the change.
        note.noteScroll.scrollTo(0, note.minsEdit.getTop());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A smooth scroll follows, landing on the same position.
        note.noteScroll.smoothScrollTo(0, note.minsEdit.getTop());
        // Deleting the second character turns "75" into "7". The edit fires this watcher again,
        // and "7" passes, so the loop stops; empty text is skipped before parsing.
        if ((s.length() > 0) && (Integer.parseInt(s.toString()) > 59)) s.delete(1, 2);
    }
}
