/*
 * Retags a category chip on an ActivityEditNote screen. It finds the view tagged "cat" plus the
 * old category id inside note_cat_container and changes its tag to "cat" plus newCategoryId, so
 * later lookups find the chip under the new id.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class CategoryTagUpdater implements Runnable {
    public final ActivityEditNote.SaveCategoryTask categoryItem;
    public final ActivityEditNote note;
    public final Integer newCategoryId;


    public CategoryTagUpdater(ActivityEditNote.SaveCategoryTask categoryItem, ActivityEditNote editNote, Integer newCategoryId){
        this.categoryItem = categoryItem;
        this.note = editNote;
        this.newCategoryId = newCategoryId;
    }

    @Override
    public void run() {
        View tagView = note.findViewById(R.id.note_cat_container).findViewWithTag("cat" + categoryItem.category.id);
        // When no chip holds the old tag, nothing changes. A null newCategoryId would set the tag
        // "catnull".
        if(tagView != null)
            tagView.setTag("cat" + newCategoryId);
    }
}
