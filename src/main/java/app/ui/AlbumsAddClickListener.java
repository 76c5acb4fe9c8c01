/*
 * Handles the add button on the albums screen. It counts the items in whichever adapter the
 * current layout setting uses, then opens either the note editor or the album editor. The editor
 * is started for a result, with request code 1 for a note and 2 for an album, so the albums
 * activity can tell the two replies apart.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivityMainAlbums;

import app.util.AppSettings;

public class AlbumsAddClickListener implements View.OnClickListener {
    public final ActivityMainAlbums albums;

    public AlbumsAddClickListener(ActivityMainAlbums albums) {
        this.albums = albums;
    }

    @Override
    public void onClick(View view) {
        // The adapter of the layout in use is counted. With more items a note editor opens,
        // otherwise an album editor.
        if (AppSettings.layoutAlbumListFlag ? albums.listAdapter.getItemCount() > 1 : albums.gridAdapter.getItemCount() > 1) {
            Intent myIntent = new Intent(albums.getBaseContext(), ActivityEditNote.class);
            // Both editors are brought to the front if an instance already exists, and the
            // transition animation is suppressed.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request code 1 marks a note editor result; the album branch below uses 2.
            albums.startActivityForResult(myIntent, 1);
        } else {
            Intent myIntent = new Intent(albums.getBaseContext(), ActivityEditAlbum.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            albums.startActivityForResult(myIntent, 2);
        }
    }
}
