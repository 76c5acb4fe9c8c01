/*
 * Toggles the hideNontext setting from a config checkbox. It saves the opposite of
 * AppSettings.hideNontext through saveBooleanSetting with key 13. It then sets the checkbox from
 * AppSettings.hideNontext as it stands after that save.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityConfig;

public class ConfigToggleListener implements View.OnClickListener {

    public final ActivityConfig activity;
    public final CheckBox checkBox;


    public ConfigToggleListener(ActivityConfig activityConfig, CheckBox checkBox){
        this.activity = activityConfig;
        this.checkBox = checkBox;
    }


    @Override
    public void onClick(View view) {
        AppSettings.saveBooleanSetting(activity.activity, 13, !AppSettings.hideNontext);
        checkBox.setChecked(AppSettings.hideNontext);
    }
}
