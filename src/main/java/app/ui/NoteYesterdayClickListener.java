/*
 * Sets the note's date to yesterday when the yesterday button is clicked and is not already
 * active. The date is today minus one calendar day, stored as a date key and shown in short form.
 * The today and custom buttons are deactivated and raised.
 */
package app.ui;

import android.view.View;

import androidx.core.view.ViewCompat;
import app.util.AppSettings;
import app.util.DateAndTextUtils;
import com.vellarel.travelness_travel_diary.ActivityEditNote;

import java.util.Calendar;

public class NoteYesterdayClickListener implements View.OnClickListener {
	public final ActivityEditNote activity;

	public NoteYesterdayClickListener(ActivityEditNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboardAndReset();
		if (!v.isActivated()) {
			v.setActivated(true);
			ViewCompat.setElevation(v, (float) AppSettings.spacing1);
			Calendar cal = Calendar.getInstance();
			// Calendar.add rolls month and year over, so on 1 March this gives the last day of
			// February.
			cal.add(Calendar.DATE, -1);
			activity.noteDate = DateAndTextUtils.toDateKey(cal.getTimeInMillis());
			activity.dateDisplay.setText(DateAndTextUtils.keyToShortDate(activity.noteDate));
			activity.dateTodayButton.setActivated(false);
			ViewCompat.setElevation(activity.dateTodayButton, (float) AppSettings.spacing3);
			activity.dateCustomButton.setActivated(false);
			ViewCompat.setElevation(activity.dateCustomButton, (float) AppSettings.spacing3);
			// Only the custom-date button sets dateChosen to true; this preset clears it.
			activity.dateChosen = false;
		}
	}
}
