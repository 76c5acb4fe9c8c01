package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityConfig;

public class ConfigOption30Listener implements View.OnClickListener {

    public final ActivityConfig config;
    public final CheckBox checkBox;

    public ConfigOption30Listener(final ActivityConfig config, final CheckBox checkBox) {
        super();
        this.config = config;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // This stores the opposite of the current clonePhotos flag under setting 30. The box is
        // then set from the flag, not from its own click state.
        AppSettings.saveBooleanSetting(config.getBaseContext(), 30,
                !AppSettings.clonePhotos);
        checkBox.setChecked(AppSettings.clonePhotos);
    }
}
