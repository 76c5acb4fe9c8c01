/*
 * Flips the stored media-button-label setting on each click, then sets the given checkbox from
 * AppSettings.showMediaButtonLabels.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;

// OnClickListener for button to toggle media button labels
public class ConfigToggleAListener implements View.OnClickListener {
    public final ActivityConfig config;
    public final CheckBox checkBox;

    public ConfigToggleAListener(ActivityConfig config, CheckBox checkBox) {
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AppSettings.saveBooleanSetting(config.activity, 34, !AppSettings.showMediaButtonLabels);
        // The checkbox takes whatever value the static field holds after the save.
        checkBox.setChecked(AppSettings.showMediaButtonLabels);
    }
}
