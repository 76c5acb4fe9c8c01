/*
 * Opens the text-style editor for the default note text style from the config screen when the
 * text-styles feature is available, and otherwise shows the premium dialog for that feature.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class ConfigTextStyleClickListener implements View.OnClickListener {
	
	public final ActivityConfig config;
	
	public ConfigTextStyleClickListener(ActivityConfig config) {
		
		this.config = config;
		
	}
	
	@Override
	public void onClick(View view) {
		
		if (AppSettings.hasTextStylesFeature) {
			
			Intent intent = new Intent(config.getBaseContext(), ActivityTextStyle.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			// Section 2, the current default style and requireConfirm go along as extras, and the
			// result returns to the config activity under request code 14.
			intent.putExtra("section", 2);
			intent.putExtra("textStyle", AppSettings.defaultNoteTextStyle);
			intent.putExtra("requireConfirm", true);
			config.startActivityForResult(intent, 14);
			
		} else {
			
			// show can throw IllegalStateException once the fragment manager has saved its state;
			// the exception is swallowed, so the click then does nothing.
			try {
				
				PremiumDialogFragment newFragment = new PremiumDialogFragment();
				newFragment.messageResId = R.string.dialog_premium_text_styles;
				newFragment.setCancelable(true);
				newFragment.show(config.activity.getSupportFragmentManager(), "DialogConfirm");
				
			} catch (IllegalStateException i) {}
			
		}
		
	}
	
}
