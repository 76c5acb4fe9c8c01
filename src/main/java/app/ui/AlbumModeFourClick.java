package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumModeFourClick implements View.OnClickListener{

    public final ActivityShowAlbum activity;

    public AlbumModeFourClick(ActivityShowAlbum act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.tabChanged = false;
        // Tab 4 opens only if it is enabled for the current mode: hasImages normally,
        // hasAudios when media is shifted.
        if (!activity.mediaShifted && activity.hasImages || activity.mediaShifted && activity.hasAudios)
            activity.applyTab(4);
    }
}
