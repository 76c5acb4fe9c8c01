/*
 * Handles the custom-date button of the note editor. It hides the keyboard first. If the button
 * was not yet active, it activates and lowers it, deactivates and raises the today and yesterday
 * buttons, and sets dateChosen. It then opens a date dialog chosen by AppSettings.dateInputFormat
 * and SDK level, seeded with the note's date when noteDate is positive. No lower limit is set.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import app.util.AppSettings;
import app.util.DateAndTextUtils;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class NoteDateClickListener implements View.OnClickListener {
	public final ActivityEditNote activity;

	public NoteDateClickListener(ActivityEditNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboardAndReset();
		// A repeat click on the already active button skips the state change but still reopens the
		// dialog.
		if (!v.isActivated()) {
			v.setActivated(true);
			// The active button sits at spacing1 elevation, the inactive ones at spacing3.
			ViewCompat.setElevation(v, (float) AppSettings.spacing1);
			activity.dateTodayButton.setActivated(false);
			ViewCompat.setElevation(activity.dateTodayButton, (float) AppSettings.spacing3);
			activity.dateYesterdayButton.setActivated(false);
			ViewCompat.setElevation(activity.dateYesterdayButton, (float) AppSettings.spacing3);
			activity.dateChosen = true;
		}
		if (AppSettings.dateInputFormat == 0) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				// dialog for API<=22
				DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
				newFragment.setCancelable(true);
				// Request code -1 is what onTimeTick receives back when a date is set.
				newFragment.setDateCallback(activity.activity, -1, R.string.dialog_date_title);
				// A noteDate of zero or less means no date yet; the picker then opens on today.
				if (activity.noteDate > 0)
					newFragment.selectedMillis = DateAndTextUtils.keyToMillis(activity.noteDate);
				newFragment.show(activity.getSupportFragmentManager(), "DialogOldDatePicker");
				// Runs the show transaction at once, so the dialog is added before the click
				// handler returns.
				activity.getSupportFragmentManager().executePendingTransactions();
			} else {
				// dialog for API>22
				CalendarDialogFragment newFragment = new CalendarDialogFragment();
				newFragment.setCancelable(true);
				if (activity.noteDate > 0)
					newFragment.timestamp = DateAndTextUtils.keyToMillis(activity.noteDate);
				newFragment.show(activity.getSupportFragmentManager(), "DialogCalendar");
				activity.getSupportFragmentManager().executePendingTransactions();
			}
		} else {
			// get a date from text input
			DateInputDialog dialog = new DateInputDialog();
			dialog.setCancelable(true);
			if (activity.noteDate > 0)
				dialog.timestamp = DateAndTextUtils.keyToMillis(activity.noteDate);
			dialog.show(activity.getSupportFragmentManager(), "DialogDateInput");
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}
}
