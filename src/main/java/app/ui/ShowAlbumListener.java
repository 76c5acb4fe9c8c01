/*
 * Switches the album screen to tab 3 on click, but only while its fullScreen flag is set;
 * otherwise clicks do nothing.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class ShowAlbumListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public ShowAlbumListener(ActivityShowAlbum passedAlbum) {
        album= passedAlbum;
    }

    public void onClick(View v) {
        if (album.fullScreen) {
            ActivityShowAlbum.switchTab(album, 3);
        }
    }
}
