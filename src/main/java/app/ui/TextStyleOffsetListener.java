/*
 * Switches two views of the text style screen as its app bar collapses: past the halfway point the
 * uncollapse button shows and the color view hides, and otherwise the reverse.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.google.android.material.appbar.AppBarLayout;

public class TextStyleOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final ActivityTextStyle activity;

    public TextStyleOffsetListener(ActivityTextStyle activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Holds the pixels still uncollapsed, range minus |offset|. For example, range 200 with
        // offset -150 gives 50.
        float currentScrollPercentage = totalScrollRange - Math.abs(offset);

        // With range 200, 50 < 100, so the button shows; at offset -50 the value is 150, which is
        // not below 100, so the color view shows.
        if (currentScrollPercentage < (float) totalScrollRange * 0.5F) {
            activity.uncollapseButton.setVisibility(View.VISIBLE);
            activity.colorView.setVisibility(View.GONE);
        } else {
            activity.uncollapseButton.setVisibility(View.GONE);
            activity.colorView.setVisibility(View.VISIBLE);
        }
    }
}
