package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.fragment.app.DialogFragment;
import com.vellarel.travelness_travel_diary.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog built on DatePickerDialog.
 * <p/>
 * Used for SDK<=22
 *
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	public Dialog dialog = null;
	public Calendar calendar = null;
	/**
	 * 0 means no date chosen; the picker then opens on the current date.
	 */
	public long selectedMillis = 0;
	// The minimum date that can be selected
	public Long minDate = null;
	public boolean strictMode = false;
	// The callback fired after the dialog is finished.
	public MediaActivity dateCallback = null;
	public DateReceivingDialogFragment listener;
	public int requestCode;
	/**
	 * -1 means the default pick-date title is used.
	 */
	public int titleResId = -1;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		dialog = getDialog();
		// Outside taps don't close the picker; clearing the focus flags lets it take input focus
		// and the keyboard.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Sets the callback activity.
	 *
	 * @param callback    The activity to receive events
	 * @param requestCode The request code to use in the callback event
	 * @param titleResId  The ResId to use as dialog title, or -1
	 */
	public void setDateCallback(MediaActivity callback, int requestCode, int titleResId) {
		dateCallback = callback;
		this.requestCode = requestCode;
		this.titleResId = titleResId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		calendar = Calendar.getInstance();

		if (selectedMillis != 0) {
			calendar.setTimeInMillis(selectedMillis);
		} else {
			calendar.setTime(new Date());
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based (January is 0), which is also what DatePickerDialog expects.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		// minDate is in epoch milliseconds; null leaves the picker without a lower bound.
		if (minDate != null) {
			dialog.getDatePicker().setMinDate(minDate);
		}

		// Custom title
		ConstraintLayout titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
		TextView title = (TextView) titleView.findViewById(R.id.dialog_title);
		// The default title is written back into titleResId.
		if (titleResId == -1) {
			titleResId = R.string.dialog_datepicker_pickdate;
		}
		title.setText(titleResId);

		dialog.setCustomTitle(titleView);

		// Set the size of the buttons
		Button positiveButton = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
		// getButton can return null before the dialog is shown, so the size is set only when the
		// button exists.
		if (positiveButton != null) {
			positiveButton.setTextSize(getActivity().getResources().getDimension(R.dimen.text_sp15));
		}
		Button negativeButton = dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setTextSize(getActivity().getResources().getDimension(R.dimen.text_sp15));
		}

		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The calendar keeps the time of day of its initial value; only the year, month and day
		// change.
		calendar.set(year, month, day);
		selectedMillis = calendar.getTimeInMillis();
		// The callback gets the millis and the request code passed to setDateCallback(...).
		if (dateCallback != null) {
			dateCallback.onTimeTick(selectedMillis, requestCode);
		}
	}

	@Override
	public void onDestroyView() {
		// clear the dismiss message so the dialog is not dismissed along with the view
		if ((getDialog() != null) && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
