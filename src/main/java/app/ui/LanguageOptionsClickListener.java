/*
 * Opens a cancelable options dialog titled with the order-by string, offering the given strings as
 * its choices. It passes the current AppSettings.albumOrderBy as the selected value and the
 * activity's albumSortOption view as the summary view.
 */
package app.ui;

import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class LanguageOptionsClickListener implements View.OnClickListener {

    public final String[] options;
    public final ActivityConfig activity;

    public LanguageOptionsClickListener(ActivityConfig activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(View v) {

        try {
            //Open the album order dialog
            OptionsDialogFragment fragment = new OptionsDialogFragment();
            fragment.titleResId = R.string.order_by;
            fragment.setIconResource(R.drawable.ic_order);
            // Labels and texts are the same array, so the options have no separate display names.
            fragment.labels = options;
            fragment.texts = options;
            fragment.optionKey = 42;
            fragment.optionValue = AppSettings.albumOrderBy;
            fragment.summaryView = activity.albumSortOption;
            fragment.setCancelable(true);
            // An IllegalStateException from show is swallowed, so the click is dropped silently.
            fragment.show(activity.getSupportFragmentManager(), "DialogOptions");
        } catch (IllegalStateException ise) {
            //ignored
        }
    }
}
