/*
 * Opens the text-style screen for the default note title style when that feature is available, and
 * otherwise shows a premium-feature dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class TextStylesClickListener implements View.OnClickListener {
    public final ActivityConfig config;

    public TextStylesClickListener(ActivityConfig activity) {
        this.config = activity;
    }

    @Override
    public void onClick(View view) {
        if (AppSettings.hasTextStylesFeature) {
            Intent textStyleIntent = new Intent(config.getBaseContext(), ActivityTextStyle.class);
            // REORDER_TO_FRONT brings an existing text-style screen forward instead of stacking a
            // new one, and NO_ANIMATION suppresses the transition.
            textStyleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            textStyleIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The extras choose the section, the starting style and whether confirmation is
            // required; request code 14 routes the result back to this screen.
            textStyleIntent.putExtra("section", 1);
            textStyleIntent.putExtra("textStyle", AppSettings.defaultNoteTitleStyle);
            textStyleIntent.putExtra("requireConfirm", true);
            config.startActivityForResult(textStyleIntent, 14);
        }
        else {
            try {
                PremiumDialogFragment confirmDialog = new PremiumDialogFragment();
                confirmDialog.messageResId = R.string.dialog_premium_text_styles;
                confirmDialog.setCancelable(true);
                confirmDialog.show(config.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (IllegalStateException e) {}
        }
    }
}
