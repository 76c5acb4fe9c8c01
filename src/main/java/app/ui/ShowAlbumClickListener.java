package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class ShowAlbumClickListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public ShowAlbumClickListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while hasStars is false. Otherwise they switch to tab index 2.
        if (album.hasStars) {
            ActivityShowAlbum.switchTab(album, 2);
        }
    }
}
