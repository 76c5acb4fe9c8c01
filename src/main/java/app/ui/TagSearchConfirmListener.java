/*
 * Confirms a tag search: only while filterActive, it assigns selectedTags to the static
 * AppSettings.secondaryList, returns RESULT_OK with no data intent and finishes; otherwise clicks
 * do nothing.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTagSearch;

import app.util.AppSettings;

public class TagSearchConfirmListener implements View.OnClickListener {
    public final ActivityTagSearch search;

    public TagSearchConfirmListener(ActivityTagSearch $search) {
        search = $search;
    }

    @Override
    public void onClick(View view) {
        if (search.filterActive) {
            AppSettings.secondaryList = search.selectedTags;
            search.setResult(Activity.RESULT_OK, null);
            search.finish();
        }
    }
}
