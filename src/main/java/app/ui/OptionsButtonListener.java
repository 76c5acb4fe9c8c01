/*
 * Opens a cancelable FeedbackShareDialog, tagged DialogOptions, on the stored activity's fragment
 * manager when clicked. An IllegalStateException from show is swallowed, so the click then does
 * nothing.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityVellarel;

public class OptionsButtonListener implements View.OnClickListener {
    public final ActivityVellarel activity;

    public OptionsButtonListener(ActivityVellarel passedActivity, ActivityVellarel activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        try {
            FeedbackShareDialog dialog = new FeedbackShareDialog();
            dialog.setCancelable(true);
            dialog.show(activity.getSupportFragmentManager(), "DialogOptions");
        } catch (IllegalStateException ignored) {
            // showing fails once the activity state has been saved
        }
    }
}
