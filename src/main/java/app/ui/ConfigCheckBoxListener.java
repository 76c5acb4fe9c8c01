/*
 * Toggles the time24h setting: each click saves the inverse of AppSettings.time24h under setting
 * key 36 for the config activity, then sets the checkbox from AppSettings.time24h as read after
 * the save.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class ConfigCheckBoxListener implements View.OnClickListener {
    public final ActivityConfig config;
    public final CheckBox checkBox;

    public ConfigCheckBoxListener(ActivityConfig $config, CheckBox $checkBox) {
        config = $config;
        checkBox = $checkBox;
    }

    @Override
    public void onClick(View view) {
        AppSettings.saveBooleanSetting(config.activity, 36, !AppSettings.time24h);
        checkBox.setChecked(AppSettings.time24h);
    }
}
