/*
 * Routes a view tap to ActivityShowAlbum's onBackPressed, so the button goes through the
 * activity's own back handling.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;

public class BackPressClickListener implements View.OnClickListener {

    public final ActivityShowAlbum activity;


    public BackPressClickListener(ActivityShowAlbum albumView){
        this.activity = albumView;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
