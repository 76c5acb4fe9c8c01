/*
 * Opens the note editor for the note currently shown, passing its id and a request code so the
 * result returns to the showing screen.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivityShowNote;

public class ShowNoteEditClickListener implements View.OnClickListener {
    public final ActivityShowNote note;

    public ShowNoteEditClickListener(ActivityShowNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        Intent noteEditIntent = new Intent(note.getBaseContext(), ActivityEditNote.class);
        noteEditIntent.putExtra("note_id", note.noteId);
        // Request code 5 lets the showing screen's result handler recognise this edit when the
        // editor finishes.
        note.startActivityForResult(noteEditIntent, 5);
    }
}
