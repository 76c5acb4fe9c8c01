/*
 * Reacts to focus changes on the note editor's tag field, going by tagsEdit.hasFocus() rather than
 * the hasFocus argument. Gaining focus swaps the hint, scrolls below the tag row, shows the
 * keyboard, sets saving and calls checkEditorFocus. Losing focus turns any typed text into a tag,
 * restores the hint, and sets saving only while the keyboard is still taking text.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class NoteTagsFocusListener implements View.OnFocusChangeListener {
    public final ActivityEditNote note;

    public NoteTagsFocusListener(final ActivityEditNote note) {
        super();
        this.note = note;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (note.tagsEdit.hasFocus()) {
            note.tagsEdit.setHint(R.string.tags_comma_separated);

            // The target is tagScroll's bottom plus scrollOffset. The same scroll is posted again
            // 100 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    note.noteScroll.scrollTo(0, note.tagScroll.getBottom()
                            + note.scrollOffset);
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    note.noteScroll.scrollTo(0, note.tagScroll.getBottom()
                            + note.scrollOffset);
                }
            }, 300);
            note.inputMethodManager.showSoftInput(v.findFocus(), 0);
            note.saving = true;
            note.checkEditorFocus();
        } else {
            // Trimmed text becomes a tag only when it is not blank, so whitespace alone is
            // dropped. The field itself is not cleared here.
            if (!note.tagsEdit.getText().toString().trim().isEmpty()) {
                note.addTag(note.tagsEdit.getText().toString().trim());
            }
            note.tagsEdit.setHint(R.string.note_tags);
            // On losing focus, saving and the editor check run only while the input method is
            // active and accepting text.
            if (note.inputMethodManager.isActive() &&
                    note.inputMethodManager.isAcceptingText()) {
                note.saving = true;
                note.checkEditorFocus();
            }
        }
    }
}
