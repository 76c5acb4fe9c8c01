/*
 * Applies a scroll queued on ActivityMainAlbums. It jumps the album list to pendingScrollPosition,
 * smooth-scrolls a further AppSettings.spacing10 pixels vertically, then resets the value to -1 so
 * the scroll happens once.
 */
package app.ui;

import com.vellarel.travelness_travel_diary.ActivityMainAlbums;

import app.util.AppSettings;

public class AlbumsScrollResetRunnable implements Runnable {

    public final ActivityMainAlbums albums;


    public AlbumsScrollResetRunnable(ActivityMainAlbums activity){
        this.albums = activity;
    }

    @Override
    public void run() {
        if (albums.pendingScrollPosition > -1) {
            albums.albumListView.scrollToPosition(albums.pendingScrollPosition);
            albums.albumListView.smoothScrollBy(0, AppSettings.spacing10);
        }
        albums.pendingScrollPosition = -1;
    }
}
