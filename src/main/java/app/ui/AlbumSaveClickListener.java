/*
 * Handles the album save button by hiding the keyboard, then saving the collected album data if
 * the album has a title, or else showing a short toast.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.R;

/**
 * Listens to click on save button
 */
public class AlbumSaveClickListener implements View.OnClickListener {

    public final ActivityEditAlbum album;

    public AlbumSaveClickListener(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {

        // Runs before the title check, so the keyboard closes even when saving is refused.
        ActivityEditAlbum.hideKeyboardOf(album);

        //Avoid saving without name
        if (album.hasTitle)
            album.saveAlbum(album.collectAlbumData());
        else
            Toast.makeText(album.self, R.string.missing_album_title, Toast.LENGTH_SHORT).show();
    }
}
