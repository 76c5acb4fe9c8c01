/*
 * Opens the menu screen from the albums list. REORDER_TO_FRONT brings an existing menu activity
 * forward instead of stacking a new one, and NO_ANIMATION suppresses the transition.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityMainAlbums;
import com.vellarel.travelness_travel_diary.ActivityMenu;

public class AlbumsMenuClickListener implements View.OnClickListener {

    public final ActivityMainAlbums albums;

    public AlbumsMenuClickListener(final ActivityMainAlbums albums) {
        super();
        this.albums = albums;
    }

    @Override
    public void onClick(View v) {
        Intent menu = new Intent(albums.getBaseContext(), ActivityMenu.class);
        menu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        menu.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        albums.startActivity(menu);
    }
}
