package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityConfig;

public class ConfigOption31Listener implements View.OnClickListener {

    public final ActivityConfig config;
    public final CheckBox checkBox;

    public ConfigOption31Listener(final ActivityConfig config, final CheckBox checkBox) {
        super();
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // This stores the opposite of the current cloneVideos flag under setting 31. The box is
        // then set from the flag, not from its own click state.
        AppSettings.saveBooleanSetting(config.getBaseContext(), 31,
                !AppSettings.cloneVideos);
        checkBox.setChecked(AppSettings.cloneVideos);
    }
}
