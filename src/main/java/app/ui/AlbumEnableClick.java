package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class AlbumEnableClick implements View.OnClickListener{

    public final ActivityShowAlbum activity;

    public AlbumEnableClick(ActivityShowAlbum act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        // Acts only when hasAudios is set. The filter flags are set before switching to tab 6.
        if (activity.hasAudios) {
            activity.audioFilter = true;
            activity.videoFilter = false;
            ActivityShowAlbum.switchTab(activity, 6);
        }
    }
}
