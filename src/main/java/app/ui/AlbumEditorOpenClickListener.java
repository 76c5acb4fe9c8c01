/*
 * Opens ActivityEditAlbum for the album shown by the ActivityShowAlbum, passing its id under the
 * extra key "albumId".
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumEditorOpenClickListener implements View.OnClickListener {

    public final ActivityShowAlbum album;

    public AlbumEditorOpenClickListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        Intent editIntent = new Intent(album.getBaseContext(), ActivityEditAlbum.class);
        editIntent.putExtra("albumId", album.albumId);
        // Request code 2 tags the edit result when it comes back to the album activity's
        // onActivityResult.
        album.startActivityForResult(editIntent, 2);
    }
}
