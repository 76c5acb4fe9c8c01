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
        // Acts only when fourthExtra is set. The refresh flags are set before switching to tab 6.
        if (activity.fourthExtra) {
            activity.forceRefresh = true;
            activity.skipRefresh = false;
            ActivityShowAlbum.switchTab(activity, 6);
        }
    }
}
