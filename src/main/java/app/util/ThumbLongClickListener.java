/*
 * On long press, opens the note screen for the task's noteId and albumTitle, bringing an existing
 * instance to the front without animation, and returns true so the event is consumed.
 */
package app.util;

import android.content.Intent;
import android.view.View;

import app.ui.MediaActivity;

import com.vellarel.travelness_travel_diary.ActivityShowNote;

public class ThumbLongClickListener implements View.OnLongClickListener {
    public final ImageLoadTask task;
    public final MediaActivity activity;

    public ThumbLongClickListener(ImageLoadTask task, MediaActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(activity, ActivityShowNote.class);
        intent.putExtra("albumTitle", task.albumTitle);
        intent.putExtra("note_id", task.noteId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 5 tags this launch for the activity's result handling.
        activity.startActivityForResult(intent, 5);
        return true;
    }
}
