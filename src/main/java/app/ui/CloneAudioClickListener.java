/*
 * Toggles the stored clone-audio setting on each click and updates the given checkbox to match.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.vellarel.travelness_travel_diary.ActivityConfig;

import app.util.AppSettings;

public class CloneAudioClickListener implements View.OnClickListener {

    public final ActivityConfig config;
    public final CheckBox checkBox;

    public CloneAudioClickListener(ActivityConfig config, CheckBox checkBox) {
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The new value is the inverse of the static AppSettings flag, not of the checkbox state.
        boolean b = !AppSettings.cloneAudio;
        AppSettings.saveBooleanSetting(config.getBaseContext(), 32, b);
        // The checkbox is set from AppSettings.cloneAudio as read after the save, not from b.
        checkBox.setChecked(AppSettings.cloneAudio);
    }
}
