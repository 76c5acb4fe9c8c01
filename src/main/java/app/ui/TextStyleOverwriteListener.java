/*
 * Handles the overwrite button on the text-style screen. It either asks for confirmation or
 * finishes straight away with the result.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

public class TextStyleOverwriteListener implements View.OnClickListener {

    public final ActivityTextStyle style;

    public TextStyleOverwriteListener(ActivityTextStyle style) {
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        // When requireConfirm is set, this listener only opens the confirm dialog and does not
        // call finishWithResult itself.
        if (style.requireConfirm) {
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            // Configured with the overwrite title, message and button text; unlike the album
            // delete dialog, it sets no icon and no deleteId.
            dialogFragment.configure(R.string.dialog_confirm_overwrite, R.string.overwrite_style_msg, R.string.overwrite);
            dialogFragment.setCancelable(true);
            dialogFragment.show(style.getSupportFragmentManager(), "DialogConfirm");
        } else {
            style.finishWithResult();
        }
    }
}
