/*
 * Expands or collapses a settings panel on ActivityConfig, using the clicked view's activated
 * state as the open flag. Opening shows the panel and switches the arrow to the ic_less icon.
 * Closing hides the panel and restores ic_more. While activity.pathsLoaded is false, opening also
 * starts a LoadPathsTask that fills the title and subtitle views.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class ExpandToggleListener implements View.OnClickListener {

    public final ActivityConfig activity;
    public final View expandedPanel;
    public final ImageView arrowIcon;
    public final TextView titleView;
    public final TextView subtitleView;


    public ExpandToggleListener(ActivityConfig config, View menu, ImageView arrow, TextView title, TextView subtitle){
        this.activity = config;
        this.expandedPanel = menu;
        this.arrowIcon = arrow;
        this.titleView = title;
        this.subtitleView = subtitle;
    }

    @Override
    public void onClick(View v) {
        v.setActivated(!v.isActivated());
        if (v.isActivated()) {
            expandedPanel.setVisibility(View.VISIBLE);
            arrowIcon.setImageResource(R.drawable.ic_less);
            // This class never sets pathsLoaded, so each open starts a new task while the flag is
            // still false.
            if (activity.pathsLoaded == false) {
                new ActivityConfig.LoadPathsTask(activity.activity, titleView, subtitleView).execute();
            }
        } else {
            expandedPanel.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.ic_more);
        }
    }
}
