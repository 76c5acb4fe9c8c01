/*
 * On click, saves the note and exits when it has an album; when albumId is -1, it asks for
 * confirmation through the activity's dialog instead.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

// OnClickListener asking for confirmation without an album, saving otherwise
public class EditNoteToggleListener implements View.OnClickListener {
    public final ActivityEditNote note;

    public EditNoteToggleListener(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // -1 means no album is set for this note.
        if (note.albumId == -1) {
            note.showConfirmDialog();
        } else {
            note.saveAndExit();
        }
    }
}
