package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumRotateListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public AlbumRotateListener(ActivityShowAlbum $album) {
        album = $album;
    }

    @Override
    public void onClick(View view) {
        // For modes 4 and above, mediaMode is rebuilt as restoreIndex minus 4, plus 2 when shifted,
        // and the next tab is picked modulo 4. For example, mode 5 with a shift gives mediaMode 3
        // and toggles tab 0.
        if (album.restoreIndex >= 4) {
            album.mediaMode = album.restoreIndex - 4;
            if (album.mediaShifted) album.mediaMode += 2;
            album.toggleTab((album.mediaMode + 1) % 4);
        }
        else
            album.toggleTab(album.mediaMode);
    }
}
