package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivitySelectLocation;

// OnClickListener for search button
public class SelectLocationSearchListener implements View.OnClickListener {
    public final ActivitySelectLocation location;

    public SelectLocationSearchListener(ActivitySelectLocation location) {
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        // The query is trimmed first, so a whitespace-only query does nothing.
        String query = location.locationEditText.getText().toString().trim();
        if (query.length() > 0) {
            if (location.editMode)
                location.headerFreq.setVisibility(View.GONE);
            // The task adds the name under the shown level's parent: the region at city level, the
            // country otherwise; headerFreq is hidden first only when editMode is set.
            new ActivitySelectLocation.InsertLocationTask(location.self, location.entry.deriveVariant(location.isCity),
                    query).execute();
        }
    }

}
