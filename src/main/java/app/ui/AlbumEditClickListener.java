/*
 * Click handler for the album edit screen whose only effect is calling
 * ActivityEditAlbum.hideKeyboardOf on the held activity.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class AlbumEditClickListener implements View.OnClickListener {
    public final ActivityEditAlbum album;

    public AlbumEditClickListener(ActivityEditAlbum $album) {
        album = $album;
    }

    @Override
    public void onClick(View view) {
        ActivityEditAlbum.hideKeyboardOf(album);
    }
}
