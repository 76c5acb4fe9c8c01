/*
 * Handles a click on the note editor. If any of its four edit fields has focus, it hides the
 * keyboard and resets the editor, once at once and again 50 ms later. Otherwise it calls
 * discardAndExit, first setting needsRefresh when the category was changed.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditNote;

// OnClickListener for hiding soft keyboard
public class EditNoteFocusListener implements View.OnClickListener {
    public final ActivityEditNote note;

    public EditNoteFocusListener(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        if (note.titleEdit.hasFocus() || note.advancedEdit.hasFocus() || note.firstSectionEdit.hasFocus() || note.tagsEdit.hasFocus()) {
            // With hideNontext on, the advanced text is copied into the plain first-section field,
            // so both hold the same content.
            if (AppSettings.hideNontext
                    && (note.advancedEdit.hasFocus() || note.firstSectionEdit.hasFocus())) {
                // push text back to plain edit
                note.firstSectionEdit.setText(note.advancedEdit.getText());
            }
            note.hideKeyboardAndReset();
            // call this again after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    note.hideKeyboardAndReset();
                }
            }, 50);
        } else {
            // no focus in edit texts
            if (ActivityEditNote.categoryEdited) {
                // Only set when the category was edited; discardAndExit runs either way.
                AppSettings.needsRefresh = true;
            }
            note.discardAndExit();
        }
    }
}
