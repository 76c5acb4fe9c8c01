/*
 * Opens the album of the note selected in ActivityRandomNote, passing its album id under the
 * "albumId" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityRandomNote;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

/**
 * Listens for click to open the album of the selected note
 */
public class OpenAlbumClickListener implements View.OnClickListener {

    public final ActivityRandomNote activity;

    public OpenAlbumClickListener(ActivityRandomNote activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.getBaseContext(), ActivityShowAlbum.class);
        i.putExtra("albumId", activity.selectedNote.albumId);
        // REORDER_TO_FRONT brings an already running ActivityShowAlbum forward instead of stacking
        // a new one, and NO_ANIMATION skips the transition.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(i);
    }
}
