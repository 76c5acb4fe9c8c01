/*
 * Toggles the big-images setting on click by saving the negation of AppSettings.bigImages, then
 * sets the checkbox from whatever the flag holds afterwards.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class ConfigCheckboxClickListener implements View.OnClickListener {
	
	public final CheckBox checkBox;
	public final ActivityConfig config;
	
	public ConfigCheckboxClickListener(ActivityConfig config, CheckBox checkBox) {
		
		this.config = config;
		this.checkBox = checkBox;
		
	}
	
	@Override
	public void onClick(View view) {
		
		AppSettings.saveBooleanSetting(config.activity,
				37, !AppSettings.bigImages);
		
		// Taking the state from the flag rather than from the click keeps the box matching the
		// stored value.
		checkBox.setChecked(AppSettings.bigImages);
		
	}
	
}
