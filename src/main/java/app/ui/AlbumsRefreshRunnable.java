/*
 * Applies a scroll position that the albums activity queued in pendingScrollPosition, where -1
 * means nothing is pending. After jumping to the position, it nudges the grid by a small spacing
 * and then clears the request, so each queued position is applied at most once.
 */
package app.ui;

import com.vellarel.travelness_travel_diary.ActivityMainAlbums;

import app.util.AppSettings;

public class AlbumsRefreshRunnable implements Runnable {
    public final ActivityMainAlbums albums;

    public AlbumsRefreshRunnable(ActivityMainAlbums albums) {
        this.albums = albums;
    }

    @Override
    public void run() {
        if (albums.pendingScrollPosition > -1) {
            albums.albumGridView.scrollToPosition(albums.pendingScrollPosition);
            // Adds a smooth offset of AppSettings.spacing10 pixels after the jump.
            albums.albumGridView.smoothScrollBy(0, AppSettings.spacing10);
        }
        albums.pendingScrollPosition = -1;
    }
}
