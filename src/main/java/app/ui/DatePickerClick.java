/*
 * Opens a dialog for picking the album's start date, seeded with activity.fromDate converted to
 * millis. When AppSettings.dateInputFormat is 0, one of two picker dialogs is shown, chosen by API
 * level. Any other value shows a typed date input dialog. Every branch uses the support fragment
 * manager of the same activity.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.R;

import app.util.DateAndTextUtils;
import app.util.AppSettings;

public class DatePickerClick implements View.OnClickListener{

        public final ActivityEditAlbum activity;

        public DatePickerClick(ActivityEditAlbum act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {

            // If show throws IllegalStateException, the exception is caught and the tap opens
            // nothing.
            try {
                // API 22 (LOLLIPOP_MR1) and lower get DatePickerDialogFragment, which reports
                // through setDateCallback to activity.self with 0 and the "from" title. Newer
                // versions get CalendarDialogFragment, which receives position 0 instead.
                if (AppSettings.dateInputFormat == 0)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        //old style
                        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
                        fragment.setCancelable(true);
                        fragment.setDateCallback(activity.self, 0, R.string.timespan_title_from);
                        fragment.selectedMillis = DateAndTextUtils.keyToMillis(activity.fromDate);
                        fragment.show(activity.getSupportFragmentManager(), "DialogOldDatePicker");
                    } else {
                        // calendar style
                        CalendarDialogFragment fragment = new CalendarDialogFragment();
                        fragment.setCancelable(true);
                        fragment.timestamp = DateAndTextUtils.keyToMillis(activity.fromDate);
                        fragment.position = 0;
                        fragment.show(activity.getSupportFragmentManager(), "DialogCalendar");
                    }
                else {
                    // Both the input dialog and the calendar receive the same timestamp and
                    // position, so either one reports for the same field.
                    DateInputDialog fragment = new DateInputDialog();
                    fragment.setCancelable(true);
                    fragment.timestamp = DateAndTextUtils.keyToMillis(activity.fromDate);
                    fragment.position = 0;
                    fragment.show(activity.getSupportFragmentManager(), "DialogDateInput");
                }
            } catch (IllegalStateException iex) {

            }
        }
}
