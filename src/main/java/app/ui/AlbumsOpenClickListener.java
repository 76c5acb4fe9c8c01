/*
 * Opens ActivityShowAlbum from the albums list, but only when albumCount is above one; with zero
 * or one album the tap does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityMainAlbums;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumsOpenClickListener implements View.OnClickListener {

    public final ActivityMainAlbums albums;

    public AlbumsOpenClickListener(final ActivityMainAlbums albums) {
        super();
        this.albums = albums;
    }

    @Override
    public void onClick(View v) {
        if (albums.albumCount > 1) {
            Intent albumIntent = new Intent(albums.getBaseContext(), ActivityShowAlbum.class);
            // albumId is sent as -1 together with the album count, rather than as the id of a
            // single album.
            albumIntent.putExtra("albumId", -1);
            albumIntent.putExtra("numAlbums", albums.albumCount);
            albumIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            albumIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            albums.startActivity(albumIntent);
        }
    }
}
