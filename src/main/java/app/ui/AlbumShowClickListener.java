/*
 * On click, switches an album screen to its tab at index 1, but only while the activity is in
 * full-screen mode. The activity is held for the listener's whole lifetime.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumShowClickListener implements View.OnClickListener {

    public final ActivityShowAlbum activity;

    public AlbumShowClickListener(ActivityShowAlbum activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ignored until fullScreen. tabPending is cleared before switching to tab index 1.
        if (activity.fullScreen) {
            activity.tabPending = false;
            ActivityShowAlbum.switchTab(activity, 1);
        }
    }
}
