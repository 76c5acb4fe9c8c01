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
        String query = location.searchInput.getText().toString().trim();
        if (query.length() > 0) {
            if (location.hideOnSearch)
                location.panelView.setVisibility(View.GONE);
            // The task uses the source at sourceIndex; the panel is hidden first only when
            // hideOnSearch is set.
            new ActivitySelectLocation.InsertLocationTask(location.appContext, location.searchSources.sourceFor(location.sourceIndex),
                    query).execute();
        }
    }

}
