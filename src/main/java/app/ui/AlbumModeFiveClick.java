package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumModeFiveClick implements View.OnClickListener{

    public final ActivityShowAlbum activity;

    public AlbumModeFiveClick(ActivityShowAlbum act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {

        // Tab 5 opens only if it is enabled for the current mode: hasVideos normally,
        // hasFiles when media is shifted.
        if (!activity.mediaShifted && activity.hasVideos || activity.mediaShifted && activity.hasFiles)
            activity.applyTab(5);
    }
}
