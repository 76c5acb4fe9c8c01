/*
 * Click handler that gives its view the same effect as the back key by calling onBackPressed on
 * the held ActivityShowAlbum.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class ShowAlbumBackListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public ShowAlbumBackListener(ActivityShowAlbum $album) {
        album = $album;
    }

    @Override
    public void onClick(View view) {
        album.onBackPressed();
    }
}
