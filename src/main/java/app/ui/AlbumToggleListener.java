/*
 * Flips the album viewer between its two media modes. It then clicks the current tab again if that
 * tab still has content in the new mode, or falls back to tab 1.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumToggleListener implements View.OnClickListener {

    public final ActivityShowAlbum albumActivity;

    public AlbumToggleListener(ActivityShowAlbum activity) {
        this.albumActivity = activity;
    }

    @Override
    public void onClick(View view) {

        albumActivity.mediaShifted = !albumActivity.mediaShifted;
        albumActivity.switchingTab = true;
        albumActivity.updateMediaCounts();

        // switch tabs if the currently selected tab is enabled
        if (albumActivity.selectedTabView == albumActivity.photosButton) {
            // The photos tab stays only if hasImages is set in unshifted mode or hasAudios in
            // shifted mode; e.g. turning shifted on with no audios calls applyTab(1). A tab other
            // than photos or videos gets no tab change.
            if ((!albumActivity.mediaShifted && albumActivity.hasImages)
            || (albumActivity.mediaShifted && albumActivity.hasAudios))
                albumActivity.photosButton.performClick();
            else
                albumActivity.applyTab(1);
        } else if (albumActivity.selectedTabView == albumActivity.videosButton) {
            if ((!albumActivity.mediaShifted && albumActivity.hasVideos)
            || (albumActivity.mediaShifted && albumActivity.hasFiles))
                albumActivity.videosButton.performClick();
            else
                albumActivity.applyTab(1);
        }
    }
}
