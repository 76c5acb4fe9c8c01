/*
 * Hides the keyboard of an album editing screen when a view it is attached to is clicked.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class EditAlbumClickListener implements View.OnClickListener {
    public final ActivityEditAlbum album;

    public EditAlbumClickListener(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        // The static helper receives the screen explicitly rather than calling an instance method.
        ActivityEditAlbum.hideKeyboardOf(album);
    }
}
