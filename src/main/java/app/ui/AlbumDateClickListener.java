/*
 * Opens a date chooser for the end of an album's date range when the view is clicked.
 * AppSettings.dateInputFormat chooses between a calendar picker and a typed-date dialog. For the
 * picker, the SDK level chooses between DatePickerDialogFragment and CalendarDialogFragment. Each
 * dialog starts at the album's toDate, gets fromDate as its lower limit and is tagged with
 * position or request code 1. Both dates are converted from date keys to millis first.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import app.util.AppSettings;
import app.util.DateAndTextUtils;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.R;

public class AlbumDateClickListener implements View.OnClickListener {
	public final ActivityEditAlbum activity;

	public AlbumDateClickListener(ActivityEditAlbum activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// show() throws IllegalStateException once the activity has saved its state; the catch
		// below then drops the click silently.
		try {
			// Any value other than 0 falls through to text input.
			if (AppSettings.dateInputFormat == 0) {
				// LOLLIPOP_MR1 is API 22, so API 22 and below get the older picker.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					// dialog for SDK<=22
					DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
					newFragment.setCancelable(true);
					newFragment.setDateCallback(activity.self, 1, R.string.timespan_title_to);
					newFragment.selectedMillis = DateAndTextUtils.keyToMillis(activity.toDate);
					// fromDate becomes the picker's minimum, so the end date cannot be picked
					// before the start date.
					newFragment.minDate = DateAndTextUtils.keyToMillis(activity.fromDate);
					newFragment.show(activity.getSupportFragmentManager(), "DialogOldDatePicker");
				} else {
					// dialog for SDK>22
					CalendarDialogFragment newFragment = new CalendarDialogFragment();
					newFragment.setCancelable(true);
					newFragment.position = 1;
					newFragment.timestamp = DateAndTextUtils.keyToMillis(activity.toDate);
					newFragment.minDate = DateAndTextUtils.keyToMillis(activity.fromDate);
					newFragment.show(activity.getSupportFragmentManager(), "DialogCalendar");
				}
			} else {
				// get a date from text input
				DateInputDialog dialog = new DateInputDialog();
				dialog.setCancelable(true);
				dialog.position = 1;
				dialog.timestamp = DateAndTextUtils.keyToMillis(activity.toDate);
				dialog.limitMillis = DateAndTextUtils.keyToMillis(activity.fromDate);
				dialog.show(activity.getSupportFragmentManager(), "DialogDateInput");
			}
		} catch (IllegalStateException e) {
			// oops, activity is probably in backstack and not visible
		}
	}
}
