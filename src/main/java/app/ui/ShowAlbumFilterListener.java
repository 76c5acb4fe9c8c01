/*
 * Opens FilterDialogFragment from the album screen, only in full-screen mode. It prepares the
 * dialog from the album's state: the selected categories, album id and star options. Media filters
 * are added only when restoreIndex is 4 or 5, and the order-by option is kept only when
 * restoreIndex is 1 or 2.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

// OnClickListener of filter button
public class ShowAlbumFilterListener implements View.OnClickListener {
    public final ActivityShowAlbum album;

    public ShowAlbumFilterListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // show the filter dialog
        if (album.fullScreen) {
            FilterDialogFragment filters = new FilterDialogFragment();
            filters.setCancelable(true);
            filters.initFilterState(album.activity, album.categoryViews.getSelectedIdString(), album.albumId, !album.hasStars);
            // onlyStars is set only for albums with stars that show starred items or starred
            // folders.
            if (album.hasStars && (album.starredOnly
                    || album.includeStarredFolders)) {
                filters.onlyStars = true;
            }
            if (album.restoreIndex == 4
                    || album.restoreIndex == 5) {
                boolean photoOnly = album.photoOnly;
                boolean animatedGif = album.hasVideos;
                boolean videoOnly = album.videoOnly || album.imageOnly;
                filters.showFilterMedia = true;
                filters.onlyPhotos = photoOnly;
                filters.hasVideos = animatedGif;
                filters.onlyVideos = videoOnly;
            }
            // For every other restoreIndex, the order-by section is hidden.
            if (album.restoreIndex != 1
                    && album.restoreIndex != 2) {
                filters.showOrderBy = false;
            }
            filters.show(album.getSupportFragmentManager(), "DialogFilters");
            // Runs the pending show right away, so the dialog is attached before the click
            // returns.
            album.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
