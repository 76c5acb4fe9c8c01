package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class EditNoteTextWatcher implements TextWatcher {
    public final ActivityEditNote note;

    public EditNoteTextWatcher(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // On every edit, scrolls the note so the point just below the tag row, plus scrollOffset,
        // sits at the top.
        note.noteScroll.scrollTo(0, note.tagScroll.getBottom() + note.scrollOffset);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Check to see if user added a comma, indicating a complete tag
        String str = note.tagsEdit.getText().toString().replaceFirst("^,+", "");

        if (!str.isEmpty()) {
            // This is the index of the first comma. Leading commas are skipped; no comma (-1) adds
            // no tag. "paris, " adds "paris".
            int countOfHashes = str.indexOf(",");
            if (countOfHashes > 0) {
                // Grab just the tag, ignore the comma
                String tag = str.substring(0, str.indexOf(","));
                note.addTag(tag.trim());
            }
        }
    }
}
