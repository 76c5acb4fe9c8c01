/*
 * On click, expands the collapsible header with animation, then hides the uncollapse button and
 * shows the color view.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class TextStyleClickListener implements View.OnClickListener {
    public final ActivityTextStyle style;

    public TextStyleClickListener(ActivityTextStyle activityTextStyle) {
        style = activityTextStyle;
    }

    @Override
    public void onClick(View view) {
        style.collapsibleHeader.setExpanded(true, true);
        style.uncollapseButton.setVisibility(View.GONE);
        style.colorView.setVisibility(View.VISIBLE);
    }
}
