/*
 * When the advanced editor holds focus after the note activity has resumed, this reveals it,
 * scrolls the note's scroll view to its top twice after short delays, opens the soft keyboard and
 * marks the note as saving. Every focus change, matching or not, ends with the activity's editor
 * focus check.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class AdvancedEditFocusListener implements View.OnFocusChangeListener {

    public final ActivityEditNote editNote;

    public AdvancedEditFocusListener(ActivityEditNote editNote) {
        this.editNote = editNote;
    }

    // scroll to the advanced editor and show the keyboard when it gets the focus
    @Override
    public void onFocusChange(View editor, boolean hasFocus) {
        // This tests advancedEdit's own focus rather than the hasFocus argument, so losing focus
        // goes straight to checkEditorFocus.
        if (editNote.hasResumed && editNote.advancedEdit.hasFocus()) {
            ActivityEditNote.showAdvancedEdit(editNote);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editNote.noteScroll.scrollTo(0, editNote.advancedEdit.getTop());
                }
            },200);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editNote.noteScroll.scrollTo(0, editNote.advancedEdit.getTop());
                }
            },300);
            editNote.inputMethodManager.showSoftInput(editor.findFocus(), 0);
            editNote.saving = true;
        }
        editNote.checkEditorFocus();
    }
}
