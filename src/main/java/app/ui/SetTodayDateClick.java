/*
 * Sets the note date from AppSettings.firstRunTime and shows it. Marks the custom date button as
 * chosen, lowers the today and yesterday buttons and hides the last-date button.
 */
package app.ui;

import android.view.View;
import androidx.core.view.ViewCompat;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

import java.util.Calendar;

import app.util.DateAndTextUtils;
import app.util.AppSettings;

public class SetTodayDateClick implements View.OnClickListener{

        public final ActivityEditNote activity;

        public SetTodayDateClick(ActivityEditNote act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {
            activity.hideKeyboardAndReset();
            // firstRunTime is stored in noteDate directly and then treated as a date key by
            // keyToShortDate, just as CalendarDateClick stores a key built by toDateKey.
            activity.noteDate = AppSettings.firstRunTime;
            activity.dateDisplay.setText( DateAndTextUtils.keyToShortDate(activity.noteDate) );
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis( DateAndTextUtils.keyToMillis(activity.noteDate) );
            // Raised buttons get spacing1 elevation and lowered ones spacing3, matching
            // CalendarDateClick.
            activity.dateCustomButton.setActivated(true);
            ViewCompat.setElevation(activity.dateCustomButton, (float) AppSettings.spacing1);
            activity.dateLastButton.setVisibility(View.GONE);
            activity.dateTodayButton.setActivated(false);
            ViewCompat.setElevation(activity.dateTodayButton, (float) AppSettings.spacing3);
            activity.dateYesterdayButton.setActivated(false);
            ViewCompat.setElevation(activity.dateYesterdayButton, (float) AppSettings.spacing3);
            // dateChosen is set here, while CalendarDateClick clears it.
            activity.dateChosen = true;
        }
}
