/*
 * Toggles the media-warning checkbox on the config screen. It saves the current mediaWarningNeeded
 * value under setting id 29 or 26, picked by the Android version check, then flips the flag and
 * updates the checkbox.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class ToggleClickListener implements View.OnClickListener {
    public final ActivityConfig config;

    public ToggleClickListener(ActivityConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        if (AppSettings.isAndroid10OrLater) {
            // The value saved is the one before the flip on the next lines, so the stored setting
            // and the displayed checkbox differ after each click.
            AppSettings.saveBooleanSetting(config.getBaseContext(), 29, config.mediaWarningNeeded);
        } else {
            AppSettings.saveBooleanSetting(config.getBaseContext(), 26, config.mediaWarningNeeded);
        }
        config.mediaWarningNeeded = !config.mediaWarningNeeded;
        config.warningMediaCheckbox.setChecked(config.mediaWarningNeeded);
    }
}
