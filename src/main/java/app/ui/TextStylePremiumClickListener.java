/*
 * Opens the text style screen for the default album title style when the text styles feature is
 * available, and otherwise shows a premium purchase dialog. The style screen starts at section 0
 * with confirmation required. Its result returns to this config activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

public class TextStylePremiumClickListener implements View.OnClickListener {
	public final ActivityConfig activity;

	public TextStylePremiumClickListener(ActivityConfig activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AppSettings.hasTextStylesFeature) {
			Intent intent = new Intent(activity.getBaseContext(), ActivityTextStyle.class);
			// bring an existing instance to front, without animation
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("section", 0);
			intent.putExtra("textStyle", AppSettings.defaultAlbumTitleStyle);
			intent.putExtra("requireConfirm", true);
			// Request code 14 is what the config activity's result handling must match.
			activity.startActivityForResult(intent, 14);
		} else {
			// show() throws IllegalStateException once the activity has saved its state; the
			// premium dialog is then skipped.
			try {
				//  show "buy premium" dialog
				PremiumDialogFragment dialog = new PremiumDialogFragment();
				dialog.messageResId = R.string.dialog_premium_text_styles;
				dialog.setCancelable(true);
				dialog.show(activity.activity.getSupportFragmentManager(), "DialogConfirm");
			} catch (IllegalStateException e) {
				// oops, activity lost state
			}
		}
	}
}
