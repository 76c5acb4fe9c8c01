/*
 * Forwards each click to the given activity's action handler by calling perform, whichever view
 * was clicked.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityVellarel;

public class DeveloperActivityClickListener implements View.OnClickListener {

    public final ActivityVellarel activity;

    public DeveloperActivityClickListener(ActivityVellarel activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.actionHandler.perform();
    }
}
