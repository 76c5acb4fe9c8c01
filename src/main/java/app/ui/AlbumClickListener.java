/*
 * Click handler for the album viewer that returns it to tab 0, but only in full-screen mode;
 * otherwise a click does nothing.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumClickListener implements View.OnClickListener {

    public final ActivityShowAlbum albumActivity;

    public AlbumClickListener(ActivityShowAlbum activity) {
        this.albumActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // switch to the first tab in full screen mode
        if (albumActivity.fullScreen)
            ActivityShowAlbum.switchTab(albumActivity, 0);
    }
}
