/*
 * Ties text edits in a note to the advanced edit area. Before each change it calls
 * showAdvancedEdit, then scrolls the note to the top of that area, jumping during the change and
 * scrolling smoothly after it.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class NoteTextWatcher implements TextWatcher {

    public final ActivityEditNote activity;

    public NoteTextWatcher(ActivityEditNote activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ActivityEditNote.showAdvancedEdit(activity);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.noteScroll.scrollTo(0, activity.advancedEdit.getTop());
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.noteScroll.smoothScrollTo(0, activity.advancedEdit.getTop());
    }
}
