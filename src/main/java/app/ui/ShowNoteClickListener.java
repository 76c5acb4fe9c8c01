/*
 * Opens the note behind a list row in ActivityShowNote. It passes the album title, the entry id
 * and, when the search query is not empty, that query, then waits for a result under request code
 * 5.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.model.DiaryRecord;
import com.vellarel.travelness_travel_diary.ActivityShowNote;

// OnClickListener for opening notes
public class ShowNoteClickListener implements View.OnClickListener {
    public final NoteListActivity.NoteAdapter holder;
    public final DiaryRecord noteId;


    public ShowNoteClickListener(NoteListActivity.NoteAdapter holder, DiaryRecord noteId) {
        this.holder = holder;
        this.noteId = noteId;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, ActivityShowNote.class);
        intent.putExtra("albumTitle", holder.activity.currentAlbum.title);
        intent.putExtra("note_id", noteId.entryId);
        if (!holder.activity.searchQuery.isEmpty()) {
            intent.putExtra("searchText", holder.activity.searchQuery);
        }
        // REORDER_TO_FRONT brings an already running ActivityShowNote forward instead of starting
        // a second one, and NO_ANIMATION skips the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        holder.activity.startActivityForResult(intent, 5);
    }

}
