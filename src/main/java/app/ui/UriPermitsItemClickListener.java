/*
 * Opens the editor for the note or album that a permission list item belongs to, chosen by
 * orderIndex. An index of 0 opens ActivityEditNote and 1 opens ActivityEditAlbum; any other value
 * does nothing. Request codes 5 and 2 let the activity tell the two results apart.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.model.MediaItem;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivityUriPermits;

// OnClickListener for opening album or note
public class UriPermitsItemClickListener implements View.OnClickListener {
    public final ActivityUriPermits.UriPermitAdapter holder;
    public final MediaItem item;


    public UriPermitsItemClickListener(ActivityUriPermits.UriPermitAdapter holder, MediaItem item) {
        this.holder = holder;
        this.item = item;
    }


    @Override
    public void onClick(View v) {
        if (item.orderIndex == 0) {
            Intent intent = new Intent(holder.activity.getBaseContext(), ActivityEditNote.class);
            // The item's timestamp holds the id of its note or album.
            intent.putExtra("note_id", item.timestamp);
            // REORDER_TO_FRONT brings a running editor forward instead of stacking a new one, and
            // NO_ANIMATION skips the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            holder.activity.startActivityForResult(intent, 5);
        } else if (item.orderIndex == 1) {
            Intent intent = new Intent(holder.activity.getBaseContext(), ActivityEditAlbum.class);
            // The album editor takes an int id, so the timestamp is cast; the note id above is
            // passed uncast.
            intent.putExtra("albumId", (int) item.timestamp);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            holder.activity.startActivityForResult(intent, 2);
        }
    }
}
