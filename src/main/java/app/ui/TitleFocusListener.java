/*
 * Reacts to focus changes on the note editor's title by setting the editor's saving flag and
 * calling checkEditorFocus. On gaining focus, it also asks for the soft keyboard.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class TitleFocusListener implements View.OnFocusChangeListener {
    public final ActivityEditNote note;

    public TitleFocusListener(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The title field's current focus is checked rather than the hasFocus argument.
        if (note.titleEdit.hasFocus()) {
            // request the keyboard for the text component that got focus
            note.inputMethodManager.showSoftInput(v.findFocus(), 0);
            note.saving = true;
            note.checkEditorFocus();
        } else if (note.inputMethodManager.isActive() && note.inputMethodManager.isAcceptingText()) {
            note.saving = true;
            note.checkEditorFocus();
        }
    }
}
