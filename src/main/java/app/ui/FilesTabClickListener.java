/*
 * Switches an album screen to a file tab with the video filter on and the audio filter off, but
 * only when the album has files.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class FilesTabClickListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public FilesTabClickListener(ActivityShowAlbum activity) {
        this.album = activity;
    }

    @Override
    public void onClick(View view) {
        // With no files the click does nothing; neither the filters nor the tab change.
        if (album.hasFiles) {
            album.videoFilter = true;
            album.audioFilter = false;
            ActivityShowAlbum.switchTab(album, 7);
        }
    }
}
