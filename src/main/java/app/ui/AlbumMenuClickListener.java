/*
 * Handles a tap on the album screen's menu button by opening one of two dialogs, depending on
 * flags read from the ActivityShowAlbum passed in. When autoCollapse or alwaysShowList is set and
 * the album is full screen, it builds a FilterDialogFragment from the album's category, star,
 * media and ordering state. Otherwise, if an album is open, it shows a ConfirmDialogFragment to
 * delete that album.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;
import com.vellarel.travelness_travel_diary.R;

public class AlbumMenuClickListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public AlbumMenuClickListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // The filter branch takes priority: while either flag is set, the delete dialog is never
        // offered, even in non-full-screen mode where this click then does nothing.
        if (album.autoCollapse || album.alwaysShowList) {
            // create and show the filters dialog
            if (album.fullScreen) {
                FilterDialogFragment filters = new FilterDialogFragment();
                filters.setCancelable(true);
                filters.initFilterState(album.activity, album.categoryViews.getSelectedIdString(),
                        album.albumId, !album.hasStars);
                // Star filtering is preselected only when the album has stars and one of the star
                // options is active.
                if (album.hasStars && (album.starredOnly || album.includeStarredFolders)) filters.onlyStars = true;

                // Media filters appear only for restoreIndex 4 or 5, preloaded from the album's
                // current photo and video flags.
                if ((album.restoreIndex == 4) || (album.restoreIndex == 5)) {
                    boolean onlyPhotos = album.photoOnly;
                    boolean hasVideos = album.hasVideos;
                    boolean onlyVideos = album.videoOnly || album.imageOnly;
                    filters.showFilterMedia = true;
                    filters.onlyPhotos = onlyPhotos;
                    filters.hasVideos = hasVideos;
                    filters.onlyVideos = onlyVideos;
                }
                // The order-by section stays visible only for restoreIndex 1 or 2; every other
                // index hides it.
                if ((album.restoreIndex == 1) || (album.restoreIndex == 2)) {
                    ;
                } else filters.showOrderBy = false;
                filters.show(album.getSupportFragmentManager(), "DialogFilters");
                // Runs the show transaction now, so the dialog is added before this handler
                // returns.
                album.getSupportFragmentManager().executePendingTransactions();
            }
        } else if (album.currentAlbum != null) {
            // confirm deleting the album
            try {
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.configure(R.string.dialog_confirm_delete, R.string.dialog_delete_album, R.string.delete);
                dialog.setIcon(R.drawable.ic_delete);
                // Passing the album id lets the confirm dialog know which album to delete.
                dialog.deleteId = album.currentAlbum.id;
                dialog.setCancelable(true);
                // If show throws IllegalStateException, the catch below swallows it and no dialog
                // appears.
                dialog.show(album.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (java.lang.IllegalStateException ex) {
            }
        }
    }
}
