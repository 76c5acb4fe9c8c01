/*
 * Shows a dialog with a calendar and Cancel, OK and text-input buttons, and hands the picked date
 * back as a millisecond timestamp. Callers set timestamp, minDate and titleResId. They either set
 * hasCallback with selectionState and position, or leave it false, in which case onAttach takes
 * the host context as the DateSelectListener. onCreateDialog builds the view and keeps
 * selectedDate in step with the calendar, and onStart stores the shown dialog that every button
 * dismisses. OK writes selectedDate into timestamp before notifying the chosen receiver, while the
 * text-input button hands the current values to a DateInputDialog and closes this one.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.R;

import java.util.Calendar;

// Date picker dialog
public class CalendarDialogFragment extends BaseDialogFragment {
    /**
     * Assigned from getDialog() in onStart; every button handler dismisses through this field.
     */
    public Dialog dialog = null;
    public CalendarView calendarView = null;
    /**
     * Starts at the current time, or at timestamp when one is set, and moves when a day is picked
     * in the calendar; then hours, minutes and seconds are set to zero.
     */
    public Calendar selectedDate = Calendar.getInstance();
    /**
     * When not null, this is the earliest selectable day in milliseconds; it is passed to the
     * text-input dialog as limitMillis, but only when timestamp is above zero.
     */
    public Long minDate = null;
    /**
     * Chooses who gets the result: false sends this fragment to dateListener, and true sends
     * timestamp and position to selectionState and copies both to the text-input dialog.
     */
    public boolean hasCallback = false;

    /**
     * Taken from the host context in onAttach when hasCallback is false; on OK it receives this
     * fragment, whose timestamp then holds the result.
     */
    public DateSelectListener dateListener;
    public DateReceivingDialogFragment selectionState;

    /**
     * Shown in the custom header, and handed on to the text-input dialog when hasCallback is true.
     */
    public int titleResId = R.string.dialog_datepicker_pickdate;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // Taps outside the dialog leave it open.
        dialog.setCanceledOnTouchOutside(false);
        // Clearing both flags lets the dialog window take focus and use the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With hasCallback set, the result goes to selectionState, so the context need not
        // implement the interface; hasCallback must be set before the fragment is attached.
        if (!hasCallback) {
            try {
                // Make sure the context implements the callback interface
                dateListener = (DateSelectListener) context;
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(context.toString()	+ " must implement NoticeDialogListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_calendar, null);
        calendarView = dialogContent.findViewById(R.id.calendar);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // Picking a day moves selectedDate to that day's midnight; if no day is picked, OK
                // returns the initial time with its time of day.
                selectedDate.set(year, month, dayOfMonth, 0, 0, 0);
            }
        });
        // A timestamp of zero means none was given, so the calendar stays on today and
        // selectedDate holds the current time.
        if (timestamp != 0) {
            calendarView.setDate(timestamp);
            selectedDate.setTimeInMillis(timestamp);
        }
        if (minDate != null)
            calendarView.setMinDate(minDate);
        TextView neg = dialogContent.findViewById(R.id.dialog_button_negative);
        neg.setText(R.string.cancel);
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through the field set in onStart; nothing is sent back.
                dialog.dismiss();
            }
        });
        TextView pos = dialogContent.findViewById(R.id.dialog_button_positive);
        pos.setText(android.R.string.ok);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches store selectedDate in timestamp before notifying, so the receiver
                // sees the new date.
                if (!hasCallback) {
                    timestamp = selectedDate.getTimeInMillis();
                    dateListener.onFilterChanged(CalendarDialogFragment.this);
                    dialog.dismiss();
                } else {
                    timestamp = selectedDate.getTimeInMillis();
                    // Passes the millis together with position exactly as the caller set it.
                    selectionState.onFilterChanged(timestamp, position);
                    dialog.dismiss();
                }
            }
        });
        TextView neut = dialogContent.findViewById(R.id.dialog_button_neutral);
        neut.setText(R.string.text_input);
        neut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pop up input dialog pre-filled with date
                DateInputDialog dialog = new DateInputDialog();
                dialog.setCancelable(true);
                // Only the callback route is copied; without it the input dialog gets no
                // selectionState from here.
                if (hasCallback) {
                    dialog.useInitialDate = true;
                    dialog.selectionState = selectionState;
                    dialog.position = position;
                    dialog.titleResId = titleResId;
                }
                // timestamp is above zero only once the caller has set one; minDate is passed only
                // together with it.
                if (timestamp > 0) {
                    dialog.timestamp = timestamp;
                    if (minDate != null)
                        dialog.limitMillis = minDate;
                }
                dialog.show(getActivity().getSupportFragmentManager(), "DialogDateInput");
                // Runs the pending show right away, so the input dialog is added before this
                // dialog is dismissed below.
                getActivity().getSupportFragmentManager().executePendingTransactions();
                AppSettings.saveIntSetting(getActivity(), 8, 1);
                // The local variable named dialog shadows the field, so the qualified name is
                // needed to close this calendar dialog.
                CalendarDialogFragment.this.dialog.dismiss();
            }
        });
        neut.setVisibility(View.VISIBLE);

        builder.setView(dialogContent);

        // set header title dynamically
        ViewGroup titleView = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView title = titleView.findViewById(R.id.dialog_title);
        title.setText(titleResId);
        // Uses the inflated dialog_title layout as the header instead of a plain title.
        builder.setCustomTitle(titleView);

        return builder.create();
    }

    // keeps a retained dialog from sending its dismiss message when the view is destroyed
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    // Container Activity must implement this interface
    public interface DateSelectListener {
        /**
         * Called on OK when hasCallback is false, with this fragment as the argument.
         */
        void onFilterChanged(androidx.fragment.app.DialogFragment dialog);
    }
}
