package app.ui;

import android.view.View;
import androidx.core.view.ViewCompat;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

import java.util.Calendar;

import app.ui.util.DateUtil;
import app.ui.util.Globals;

public class SetTodayDateClick implements View.OnClickListener{

        public final ActivityEditNote activity;

        public SetTodayDateClick(ActivityEditNote act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            activity.hideKeyboardAndReset();
            // Sets today's date. The custom button is marked active, the today and yesterday
            // buttons are made inactive, and the last-date button is hidden.
            activity.noteDate = Globals.today;
            activity.dateDisplay.setText( DateUtil.formatDate(activity.noteDate) );
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis( DateUtil.toMillis(activity.noteDate) );
            activity.dateCustomButton.setActivated(true);
            ViewCompat.setElevation(activity.dateCustomButton, (float) Globals.activeElevation);
            activity.dateLastButton.setVisibility(View.GONE);
            activity.dateTodayButton.setActivated(false);
            ViewCompat.setElevation(activity.dateTodayButton, (float) Globals.inactiveElevation);
            activity.dateYesterdayButton.setActivated(false);
            ViewCompat.setElevation(activity.dateYesterdayButton, (float) Globals.inactiveElevation);
            // dateSetByButton is set here, while CalendarDateClick clears it.
            activity.dateSetByButton = true;
        }
}
