package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;

public class CheckToggleListener  implements View.OnClickListener {

    public final ActivityConfig activity;
    public final TextView label;
    public final CheckBox checkBox;

    public CheckToggleListener(ActivityConfig activity, CheckBox checkBox, TextView label) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // The inverse of saveThumbs is saved under setting 15. The checkbox and label then read
        // saveThumbs again, so they show whatever it holds after the save.
        AppSettings.saveBooleanSetting(activity.getBaseContext(), 15, !AppSettings.saveThumbs);
        checkBox.setChecked(AppSettings.saveThumbs);
        if (AppSettings.saveThumbs)
            label.setVisibility(View.VISIBLE);
        else
            label.setVisibility(View.GONE);
    }
}
