/*
 * Handles a tap on the album screen's edit control and picks one of three outcomes from flags on
 * ActivityShowAlbum and AppSettings. When neither autoCollapse nor alwaysShowList is set, it opens
 * the album editor and waits for a result. Otherwise it toggles search, or shows the premium
 * prompt when the search feature is absent.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityShowAlbum;
import com.vellarel.travelness_travel_diary.R;

public class AlbumEditClickListener2 implements View.OnClickListener {

    public final ActivityShowAlbum album;

    public AlbumEditClickListener2(final ActivityShowAlbum album) {
        super();
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // Either flag keeps the tap away from the editor, and unless keepExpanded and fullScreen
        // are also both set, the tap does nothing at all.
        if (album.autoCollapse || album.alwaysShowList) {
            if (album.keepExpanded && album.fullScreen) {
                if (AppSettings.hasSearchFeature) {
                    // Search is made visible only when the app bar is expanded and search is
                    // collapsed; in any other state the same call hides it.
                    album.setSearchVisible(album.appBarExpanded && album.searchCollapsed);
                }
                else {
                    // Showing a dialog after the activity has saved its state throws
                    // IllegalStateException; it is swallowed, so the tap then has no effect.
                    try {
                        PremiumDialogFragment premiumDialogFragment = new PremiumDialogFragment();
                        premiumDialogFragment.messageResId = R.string.dialog_premium_search;
                        premiumDialogFragment.setCancelable(true);
                        premiumDialogFragment.show(album.activity.getSupportFragmentManager(), "DialogConfirm");
                    } catch (IllegalStateException ise) {/*Empty catch block*/}
                }
            }
        }
        else {
            Intent openAlbum = new Intent(album.getBaseContext(), ActivityEditAlbum.class);
            openAlbum.putExtra("albumId", album.albumId);
            // Request code 2 marks this result when it comes back to ActivityShowAlbum.
            album.startActivityForResult(openAlbum, 2);
        }
    }
}
