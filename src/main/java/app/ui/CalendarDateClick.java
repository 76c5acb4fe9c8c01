/*
 * Makes the date held in a given Calendar the note's date on the edit-note screen. A tap on a view
 * that is already activated does nothing. Otherwise the tapped view is raised and activated, the
 * note date and its display are updated, and the yesterday and custom buttons are lowered and
 * deactivated.
 */
package app.ui;

import android.view.View;
import androidx.core.view.ViewCompat;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

import java.util.Calendar;

import app.util.DateAndTextUtils;
import app.util.AppSettings;

public class CalendarDateClick implements View.OnClickListener{

        public final Calendar calendar;
        public final ActivityEditNote activity;

        public CalendarDateClick(ActivityEditNote act, Calendar cal) {
            activity = act;
            calendar = cal;
        }

        @Override
        public void onClick(View view) {
            activity.hideKeyboardAndReset();
            if (!view.isActivated()) {
                view.setActivated(true);
                ViewCompat.setElevation(view, (float) AppSettings.spacing1);
                // The display text is built from the stored date key, not from the calendar, so
                // what is shown always matches noteDate.
                activity.noteDate = DateAndTextUtils.toDateKey( calendar.getTimeInMillis());
                activity.dateDisplay.setText( DateAndTextUtils.keyToShortDate(activity.noteDate));

                activity.dateYesterdayButton.setActivated(false);
                ViewCompat.setElevation(activity.dateYesterdayButton, (float) AppSettings.spacing3);
                activity.dateCustomButton.setActivated(false);
                ViewCompat.setElevation(activity.dateCustomButton, (float) AppSettings.spacing3);
                // dateChosen is cleared here, while SetTodayDateClick sets it.
                activity.dateChosen = false;
            }
        }
}
