/*
 * Opens the text-style picker for the note being edited when the text styles feature is enabled;
 * otherwise it shows the premium prompt for text styles.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

public class TextStyleClickListener2 implements View.OnClickListener {

    public final ActivityEditNote editNote;

    public TextStyleClickListener2(ActivityEditNote editNote) {
        super();
        this.editNote = editNote;
    }

    @Override
    public void onClick(View v) {
        if (AppSettings.hasTextStylesFeature) {
            Intent intent = new Intent(editNote.getBaseContext(), ActivityTextStyle.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Section -1 and the note's current textStyle go to the picker, and request code 14
            // marks the result that ActivityEditNote receives back.
            intent.putExtra("section", -1);
            intent.putExtra("textStyle", editNote.textStyle);
            editNote.startActivityForResult(intent, 14);
        }
        else {
            // If the dialog cannot be shown because the activity state is already saved, the
            // IllegalStateException is swallowed and the tap does nothing.
            try {
                PremiumDialogFragment premiumDialogFragment = new PremiumDialogFragment();
                premiumDialogFragment.messageResId = R.string.dialog_premium_text_styles;
                premiumDialogFragment.setCancelable(true);
                // The prompt goes on editNote.activity's fragment manager under the tag
                // "DialogConfirm", the same tag the album screen's premium prompt uses.
                premiumDialogFragment.show(editNote.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (IllegalStateException ise) {/*Empty catch block*/}
        }
    }
}
