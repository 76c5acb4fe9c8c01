/*
 * Opens a cancelable dialog for editing the location entry this listener was built with, shown
 * through the fragment manager of the adapter's activity.
 */
package app.ui;

import android.view.View;

import app.model.DiaryEntry;
import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

public class EditLocationClickListener implements View.OnClickListener {

    public final DiaryEntry location;
    public final ActivitySelectLocation.LocationAdapter section;

    public EditLocationClickListener(ActivitySelectLocation.LocationAdapter section, DiaryEntry location) {
        this.section = section;
        this.location = location;
    }

    @Override
    public void onClick(View v) {

        //Open the edit location dialog
        try {
            EditLocationDialog fragment = new EditLocationDialog();
            fragment.locationData = location;
            fragment.setCancelable(true);
            // An IllegalStateException from show is caught and ignored, so a click that arrives at
            // a bad moment simply does nothing.
            fragment.show( section.activity.self.getSupportFragmentManager(), "DialogEditLocation");
        } catch (IllegalStateException ise) {
            //ignored
        }
    }
}
