/*
 * Adds a new section to the note being edited when the sections feature is enabled; otherwise it
 * offers the premium dialog.
 */
package app.ui;

import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class SectionAddListener implements View.OnClickListener {

    public final ActivityEditNote editNote;

    public SectionAddListener(ActivityEditNote editNote) {
        this.editNote = editNote;
    }
    @Override
    public void onClick(View view) {
        // sections need the premium feature
        if (AppSettings.hasSectionsFeature) {
            // Pre-increment: with sectionCount 2, the count becomes 3 and section 3 is added.
            int position = ++editNote.sectionCount;
            editNote.addSection(position, true);
        } else {
            try {
                PremiumDialogFragment premiumDialog = new PremiumDialogFragment();
                premiumDialog.messageResId = R.string.dialog_premium_sections;
                premiumDialog.setCancelable(true);
                // Showing the dialog after the activity has saved its state throws
                // IllegalStateException; the click then does nothing.
                premiumDialog.show(editNote.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (IllegalStateException ignore) {}
        }
    }
}
