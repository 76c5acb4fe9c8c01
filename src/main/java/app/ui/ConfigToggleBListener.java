/*
 * Flips the stored edit-text height setting on each click, then sets the given checkbox from
 * AppSettings.limitEditTextHeight.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;

// OnClickListener for button to toggle restraint to edit text height
public class ConfigToggleBListener implements View.OnClickListener {
    public final ActivityConfig config;
    public final CheckBox checkBox;

    public ConfigToggleBListener(ActivityConfig config, CheckBox checkBox) {
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AppSettings.saveBooleanSetting(config.activity, 11, !AppSettings.limitEditTextHeight);
        // The checkbox takes whatever value the static field holds after the save.
        checkBox.setChecked(AppSettings.limitEditTextHeight);
    }
}
