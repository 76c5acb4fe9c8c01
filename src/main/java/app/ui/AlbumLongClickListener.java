/*
 * A long press opens the album editor, reusing an editor instance already in the task and skipping
 * the transition animation.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityMainAlbums;

// allows caller to edit albums
public class AlbumLongClickListener implements View.OnLongClickListener {

    public final ActivityMainAlbums albumsActivity;

    public AlbumLongClickListener(ActivityMainAlbums albumsActivity) {
        this.albumsActivity = albumsActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent myIntent = new Intent(albumsActivity.getBaseContext(), ActivityEditAlbum.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // No albumId extra is set here, unlike in AlbumOpenListener, and request code 2 differs
        // from the 5 used there. Returning true consumes the long press, so no click follows it.
        albumsActivity.startActivityForResult(myIntent, 2);
        return true;
    }

}
