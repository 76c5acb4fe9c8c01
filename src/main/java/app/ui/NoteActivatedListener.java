/*
 * Toggles a note's starred state: the clicked view's activated flag is taken as the current state
 * and its inverse passed to ActivityEditNote.setStarredStateOf.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class NoteActivatedListener implements View.OnClickListener {
    public NoteActivatedListener(ActivityEditNote $note) {
        note = $note;
    }

    @Override
    public void onClick(View button) {
        ActivityEditNote.setStarredStateOf(note, !button.isActivated());
    }

    public final ActivityEditNote note;
}
