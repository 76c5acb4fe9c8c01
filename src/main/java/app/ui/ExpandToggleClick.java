/*
 * Expands or collapses a details view on the settings screen, using the tapped view's activated
 * state as the toggle.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class ExpandToggleClick implements View.OnClickListener{

    public final View details;
    public final ImageView arrowIcon;

    /**
     * The activity argument is not stored; only the details view and the arrow icon are kept.
     */
    public ExpandToggleClick(ActivityConfig act, View view, ImageView img) {
        details = view;
        arrowIcon = img;
    }

    @Override
    public void onClick(View view) {
        // Activated means expanded: the details are shown with the less arrow. Not activated means
        // the details are gone and the more arrow is shown.
        view.setActivated(!view.isActivated());
        if (view.isActivated()) {
            details.setVisibility(View.VISIBLE);
            arrowIcon.setImageResource( R.drawable.ic_less );
        } else {
            details.setVisibility(View.GONE);
            arrowIcon.setImageResource( R.drawable.ic_more );
        }
    }
}
