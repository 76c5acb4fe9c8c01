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
        // The inverse of checkedFlag is saved under setting 15. The checkbox and label then read
        // checkedFlag again, so they show whatever it holds after the save.
        AppSettings.saveBooleanSetting(activity.getBaseContext(), 15, !AppSettings.checkedFlag);
        checkBox.setChecked(AppSettings.checkedFlag);
        if (AppSettings.checkedFlag)
            label.setVisibility(View.VISIBLE);
        else
            label.setVisibility(View.GONE);
    }
}
