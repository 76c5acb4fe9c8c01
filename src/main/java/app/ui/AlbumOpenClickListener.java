/*
 * Opens an album when its view is clicked. In edit mode it launches the edit screen, otherwise the
 * show screen, passing the album id and waiting for a result. The adapter, mode and album are
 * fixed at construction, so each listener serves exactly one album.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.model.EntryItem;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityMainAlbums;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumOpenClickListener implements View.OnClickListener {

    public final ActivityMainAlbums.AlbumListAdapter parent;
    public final boolean editMode;
    public final EntryItem album;

    public AlbumOpenClickListener(ActivityMainAlbums.AlbumListAdapter parent, boolean editMode, EntryItem album) {
        this.parent = parent;
        this.editMode = editMode;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        Intent showIntent = new Intent();

        if (editMode) {
            showIntent.setClass(parent.activity.getBaseContext(), ActivityEditAlbum.class);
        } else {
            showIntent.setClass(parent.activity.getBaseContext(), ActivityShowAlbum.class);
        }

        showIntent.putExtra("albumId", album.id);
        // The flags are combined with + rather than |. They are distinct single bits, so the sum
        // equals the bitwise OR.
        showIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT +
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 5 lets the hosting activity pick out this result in onActivityResult.
        parent.activity.startActivityForResult(showIntent, 5);
    }
}
