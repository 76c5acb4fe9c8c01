/*
 * Toggles the useDateTime setting and the panel tied to it: each click saves the inverse of
 * AppSettings.useDateTime under setting key 35, then sets the checkbox and the panel's visibility
 * from the value read after the save.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class ToggleSettingListener implements View.OnClickListener {
    public final ActivityConfig config;
    public final CheckBox checkBox;
    public final View panel;

    public ToggleSettingListener(ActivityConfig $config, CheckBox $checkBox, View $panel) {
        config = $config;
        checkBox = $checkBox;
        panel = $panel;
    }

    @Override
    public void onClick(View view) {
        AppSettings.saveBooleanSetting(config.activity, 35, !AppSettings.useDateTime);
        checkBox.setChecked(AppSettings.useDateTime);
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        if (AppSettings.useDateTime)
            panel.setVisibility(View.VISIBLE);
        else
            panel.setVisibility(View.GONE);
    }
}
