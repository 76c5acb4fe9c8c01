/*
 * Opens ActivityShowNote on a long press of a media cell, passing the current album title and the
 * note's rowId as extras and starting it for a result through holder.activity.self with request
 * code 5.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowNote;

import app.model.MediaFile;

public class NoteLongClickListener implements View.OnLongClickListener {
    public final NoteListActivity.MediaAdapter holder;
    public final MediaFile note;

    public NoteLongClickListener(NoteListActivity.MediaAdapter $holder, MediaFile $note) {
        holder = $holder;
        note = $note;
    }

    @Override
    public boolean onLongClick(View v) {
        final Intent intent = new Intent(holder.context, ActivityShowNote.class);
        intent.putExtra("albumTitle", holder.activity.currentAlbum.title);
        intent.putExtra("note_id", note.rowId);
        // REORDER_TO_FRONT brings an existing ActivityShowNote instance forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        holder.activity.self.startActivityForResult(intent, 5);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
