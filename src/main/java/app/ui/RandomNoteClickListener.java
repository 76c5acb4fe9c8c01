/*
 * Opens ActivityRandomNote from the albums screen when there are at least two entries.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityMainAlbums;
import com.vellarel.travelness_travel_diary.ActivityRandomNote;

import app.util.AppSettings;

public class RandomNoteClickListener implements View.OnClickListener {

    public final ActivityMainAlbums albums;

    public RandomNoteClickListener(ActivityMainAlbums albums) {
        this.albums = albums;
    }

    @Override
    public void onClick(View v) {
        // With one entry or none the click does nothing.
        if (AppSettings.entryCount > 1) {
            Intent randomIntent = new Intent(albums.getBaseContext(), ActivityRandomNote.class);
            // REORDER_TO_FRONT reuses an existing random-note screen in the task instead of
            // stacking another, and NO_ANIMATION skips the transition.
            randomIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            randomIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            albums.startActivity(randomIntent);
        }
    }
}
