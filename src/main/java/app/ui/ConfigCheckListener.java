/*
 * Flips the file-cloning preference when its checkbox is clicked, saving the inverted value under
 * setting key 33 and then redrawing the checkbox from AppSettings.cloneFiles.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class ConfigCheckListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final ActivityConfig config;

    public ConfigCheckListener(ActivityConfig config, CheckBox checkBox) {
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AppSettings.saveBooleanSetting(config.getBaseContext(), 33, ! AppSettings.cloneFiles);
        // The box is set from the static flag, not from its own click state.
        checkBox.setChecked(AppSettings.cloneFiles);
    }
}
