/*
 * Resets the tag search view, then opens OptionsDialogFragment with the tag order-by choices. The
 * same strings serve as both labels and texts, and optionKey is set to 3.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;
import com.vellarel.travelness_travel_diary.R;

// OnClickListener resetting the search view and opening the tag order options dialog
public class TagSearchOrderListener implements View.OnClickListener {
    public final ActivityTagSearch search;

    public TagSearchOrderListener(ActivityTagSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.resetSearchView();
        // An IllegalStateException from show, such as one after the activity state is saved, is
        // ignored so the click does nothing more; the reset above has already run.
        try {
            android.content.res.Resources resources = search.getResources();
            final String[] sortOptions = resources.getStringArray(R.array.tag_order_by_options);
            OptionsDialogFragment dialog = new OptionsDialogFragment();
            dialog.titleResId = R.string.order_by;
            dialog.labels = sortOptions;
            dialog.texts = sortOptions;
            dialog.optionKey = 3;
            dialog.setCancelable(true);
            dialog.show(search.getSupportFragmentManager(), "DialogOptions");
        } catch (IllegalStateException ignore) {
        }

    }
}
