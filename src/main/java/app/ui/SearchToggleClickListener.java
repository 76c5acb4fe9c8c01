/*
 * Toggles the album screen's search bar, but only while the screen is both kept expanded and full
 * screen.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class SearchToggleClickListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public SearchToggleClickListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        if (album.keepExpanded && album.fullScreen) {
            // Passing searchCollapsed shows the bar when it is collapsed and hides it otherwise.
            album.setSearchVisible(album.searchCollapsed);
        }
    }
}
