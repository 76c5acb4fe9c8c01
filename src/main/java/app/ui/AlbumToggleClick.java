/*
 * Click handler on the album editor that flips the automatic-dates button, copies its new state
 * into the checkbox and then asks the activity to refresh which timespan controls are visible.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class AlbumToggleClick implements View.OnClickListener{

    public final ActivityEditAlbum activity;

    public AlbumToggleClick(ActivityEditAlbum act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.automaticDatesButton.setActivated( !activity.automaticDatesButton.isActivated() );
        // The checkbox reads the button after the flip, so the two always end in the same state.
        activity.automaticDatesCheckBox.setChecked( activity.automaticDatesButton.isActivated() );
        activity.updateTimespanVisibility();
    }
}
