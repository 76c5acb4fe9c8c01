/*
 * Expands or collapses a details view on click, using the clicked view's activated state as the
 * toggle and switching a more/less icon to match.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class ToggleDetailsClickListener implements View.OnClickListener {
    public final View detailsView;
    public final ImageView toggleIcon;

    public ToggleDetailsClickListener(ActivityConfig activity, View detailsView, ImageView toggleIcon) {
        this.detailsView = detailsView;
        this.toggleIcon = toggleIcon;
    }

    @Override
    public void onClick(View view) {
        // The clicked view stores the open state itself, so one listener instance can only reflect
        // the view it is attached to; an initially inactive view opens on the first click.
        view.setActivated(!view.isActivated());
        if (view.isActivated()) {
            detailsView.setVisibility(View.VISIBLE);
            toggleIcon.setImageResource(R.drawable.ic_less);
        }
        else {
            detailsView.setVisibility(View.GONE);
            toggleIcon.setImageResource(R.drawable.ic_more);
        }
    }
}
