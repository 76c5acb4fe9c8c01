/*
 * Opens the note editor for the current album, passing its id and title, and waits for a result
 * under request code 1.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

// OnClickListener for opening add note activity
public class ShowAlbumAddNoteListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public ShowAlbumAddNoteListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(album.getBaseContext(), ActivityEditNote.class);
        intent.putExtra("albumId", album.albumId);
        intent.putExtra("albumTitle", album.currentAlbum.title);
        // The result comes back to the album activity's onActivityResult.
        album.startActivityForResult(intent, 1);
    }
}
