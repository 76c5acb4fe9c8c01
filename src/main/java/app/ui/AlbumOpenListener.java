/*
 * Clicking launches either the album editor or the album viewer for one album, as openAsEdit
 * chooses. The album's id goes in the "albumId" extra, and the grid adapter's host activity starts
 * the target for a result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.model.EntryItem;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityMainAlbums;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

// opens an album for showing or editing
public class AlbumOpenListener implements View.OnClickListener {

    /**
     * Only its albumsActivity is used, both as the context and as the launcher.
     */
    public final ActivityMainAlbums.AlbumGridAdapter albumListeners;
    public final boolean openAsEdit;
    public final EntryItem album;

    public AlbumOpenListener(ActivityMainAlbums.AlbumGridAdapter albumListeners, boolean openAsEdit, EntryItem album) {
        this.albumListeners = albumListeners;
        this.openAsEdit = openAsEdit;
        this.album = album;
    }

    @Override
    public void onClick(View v) {

        Intent myIntent = new Intent();
        if (openAsEdit) {
            myIntent.setClass(albumListeners.albumsActivity.getBaseContext(),
                    ActivityEditAlbum.class);
        } else {
            myIntent.setClass(albumListeners.albumsActivity.getBaseContext(),
                    ActivityShowAlbum.class);
        }
        myIntent.putExtra("albumId", album.id);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Both targets use request code 5, so the code alone does not tell them apart; the
        // long-press launch uses code 2.
        albumListeners.albumsActivity.startActivityForResult(myIntent, 5);
    }
}
