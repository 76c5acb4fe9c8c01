/*
 * Shows a date dialog with separate year, month and day fields, checks the typed date on every
 * edit, and reports a confirmed date through timestamp. Each field's TextWatcher removes
 * impossible digits and then calls updateDateValidity. That method builds selectedCalendar from
 * the fields, falling back to currentCalendar for empty ones, and rejects days past the month's
 * end and, when limitMillis is set, dates before that day. It then colours the OK button by the
 * result. onCreateDialog must run before onStart, because it seeds the calendars from timestamp
 * and finds the views that the validity check reads. OK hands the date to the host listener, while
 * the calendar button passes timestamp and the limit on to a picker dialog and closes this one.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import app.util.AppSettings;
import app.util.DateAndTextUtils;

import com.vellarel.travelness_travel_diary.R;

public class DateInputDialog extends BaseDialogFragment {

    /**
     * Set in onAttach only when useInitialDate is false, and otherwise left null.
     */
    public DateInputListener listener;
    /**
     * Assigned in onStart and used by the button handlers to dismiss the dialog.
     */
    public Dialog dialog = null;
    public EditText yearInput;
    public EditText monthInput;
    public EditText dayInput;
    public TextView positiveButton;
    /**
     * Written only by updateDateValidity and read by the OK button, so it reflects the last edit.
     */
    public boolean dateValid;
    public DateReceivingDialogFragment selectionState;
    /**
     * Holds the starting date from timestamp; it supplies both the field hints and the value used
     * for any empty field.
     */
    public Calendar currentCalendar = Calendar.getInstance();
    /**
     * Candidate date built from the fields. Only year, month and day are ever set, so it keeps the
     * time of day at which the fragment was created.
     */
    public Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Lower bound truncated to midnight. Because selectedCalendar keeps a non-negative time of
     * day, a date on the limit day itself passes the >= check.
     */
    public Calendar limitCalendar = Calendar.getInstance();
    /**
     * A null value means there is no lower bound, and limitCalendar is then never configured.
     */
    public Long limitMillis = null;
    /**
     * When true, onAttach does not require a listener, and the calendar button configures the
     * picker without a host callback.
     */
    public boolean useInitialDate = false;
    public int titleResId = R.string.dialog_set_date;
    public InputMethodManager inputMethodManager;

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        // Clearing these window flags lets the EditTexts inside the AlertDialog take focus and
        // raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Runs once so that the OK button starts out in the right colour. It relies on the views
        // found in onCreateDialog.
        updateDateValidity();
    }

    /**
     * Recomputes dateValid and the OK button colour from the three fields. It is called after
     * every edit and once at start.
     */
    public final void updateDateValidity() {
        boolean validYear = false;
        boolean validMonth = false;
        boolean validDay = false;
        // Starts as true so that it only matters when a limit exists and the date is complete;
        // isValid ignores it when limitMillis is null.
        boolean overLimit = true;
        int year = 0;
        int month = 0;
        int day = 0;

        // A year of 1 to 3 digits leaves all three flags false, so a partly typed year such as
        // "201" keeps the date invalid. An empty year uses currentCalendar's year.
        if (yearInput.getText().length() == 4 || yearInput.getText().length() == 0) {
            if (yearInput.getText().length() == 0) {
                year = currentCalendar.get(Calendar.YEAR);
            } else {
                year = Integer.parseInt(yearInput.getText().toString());
            }
            if (monthInput.length() > 0) {
                // The field is 1-based while Calendar months are 0-based, so "2" becomes 1,
                // meaning February, and "00" becomes -1 and fails validMonth.
                month = Integer.parseInt(monthInput.getText().toString()) - 1;
            } else {
                month = currentCalendar.get(Calendar.MONTH);
            }
            if (dayInput.length() > 0) {
                day = Integer.parseInt(dayInput.getText().toString());
            } else {
                day = currentCalendar.get(Calendar.DAY_OF_MONTH);
            }

            validYear = year > 1900;
            validMonth = month >= 0 && month < 12;
            validDay = day > 0 && day < 32;
            if (validYear && validMonth && validDay) {
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, month);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                // Calendar is lenient by default, so an impossible day rolls over instead of
                // failing. For example, 30 in February 2023 becomes 2 March, so the day read back
                // is 2 rather than 30 and the date is rejected.
                validDay = selectedCalendar.get(Calendar.DAY_OF_MONTH) == day;
                if (!validDay) {
                    selectedCalendar.set(Calendar.MONTH, month);
                    // Going back to day 1 of the requested month makes the toast name that month,
                    // February in the example, rather than the rolled-over one.
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);

                    String message = getString(R.string.error_date_nonexistent, DateAndTextUtils.monthFormat.format(selectedCalendar.getTime()), day);
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    // Clearing the day fires its watcher, which runs this method again with an
                    // empty day, falling back to currentCalendar's day.
                    dayInput.setText("");
                }
            }
        }
        if (validYear && validMonth && validDay && limitMillis != null) {
            overLimit = selectedCalendar.getTimeInMillis() >= limitCalendar.getTimeInMillis();
            if (!overLimit) {
                // The toast and the clearing of fields wait until the day has two digits; with one
                // digit the date is just left invalid. For example, with a limit of 15 March 2024,
                // entering 2024-03-10 clears only the day, since 10 < 15 while the year and month
                // are equal.
                if (dayInput.length() > 1) {
                    String message = getString(R.string.error_date_from_to, DateAndTextUtils.shortDateFormat.format(limitCalendar.getTime()));
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    // Each field is compared with the limit on its own, and the year and month are
                    // cleared only if the user actually typed them.
                    if (yearInput.length() > 0 && selectedCalendar.get(Calendar.YEAR) < limitCalendar.get(Calendar.YEAR)) {
                        yearInput.setText("");
                    }
                    if (monthInput.length() > 0 && selectedCalendar.get(Calendar.MONTH) < limitCalendar.get(Calendar.MONTH)) {
                        monthInput.setText("");
                    }
                    if (selectedCalendar.get(Calendar.DAY_OF_MONTH) < limitCalendar.get(Calendar.DAY_OF_MONTH)) {
                        dayInput.setText("");
                    }
                }
            }

        }

        // An all-empty dialog counts as valid here: it selects currentCalendar's date, as long as
        // that date is not before the limit.
        boolean isValid = validYear && validMonth && validDay && (limitMillis == null || overLimit);
        if (isValid) {
            dateValid = true;
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.themeColorAccent));
        } else {
            dateValid = false;
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGris));
        }
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface DateInputListener {
        void onFilterChanged(DialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!useInitialDate) {
            try {
                // Instantiate the listener so we can send events to the host
                listener = (DateInputListener) context;
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(context.toString()
                        + " must implement NoticeDialogListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_date_input, null);

        // A zero timestamp falls back to the current time. Both the hints and the empty-field
        // fallbacks come from currentCalendar.
        if (timestamp == 0) {
            timestamp = new Date().getTime();
        }
        currentCalendar.setTimeInMillis(timestamp);

        if (limitMillis != null) {
            limitCalendar.setTimeInMillis(limitMillis);
            // Truncating the limit to midnight makes the bound a whole day rather than an exact
            // instant.
            limitCalendar.set(Calendar.HOUR_OF_DAY, 0);
            limitCalendar.set(Calendar.MINUTE, 0);
            limitCalendar.set(Calendar.SECOND, 0);
            limitCalendar.set(Calendar.MILLISECOND, 0);
        }

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        yearInput = view.findViewById(R.id.input_year);
        monthInput = view.findViewById(R.id.input_month);
        dayInput = view.findViewById(R.id.input_day);
        yearInput.setHint(String.valueOf(currentCalendar.get(Calendar.YEAR)));
        String monthString = String.valueOf(currentCalendar.get(Calendar.MONTH) + 1);

        // Pads single digits so that the hints read like typed input, for example March becomes
        // "03".
        if (monthString.length() == 1) {
            monthString = "0" + monthString;
        }
        monthInput.setHint(monthString);
        String dayString = String.valueOf(currentCalendar.get(Calendar.DAY_OF_MONTH));

        if (dayString.length() == 1) {
            dayString = "0" + dayString;
        }
        dayInput.setHint(dayString);
        yearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // User can enter 19xx or 20xx years only
                int n = s.length();
                int m = 0;
                if (n > 0) m = Integer.parseInt(s.toString());

                // Only years starting with 19 or 20 can survive. For example, typing "18" deletes
                // the "1", and the remaining "8" is then deleted by the recursive call for one
                // character, leaving the field empty.
                if (n == 1 && (m < 1 || m > 2)) {
                    s.delete(0, 1);
                } else if (n == 2 && (m < 19 || m > 20)) {
                    s.delete(0, 1);
                }

                updateDateValidity();
            }
        });

        yearInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is hidden while the field has focus and restored on blur, so an
                    // empty unfocused field shows the value it will fall back to.
                    yearInput.setHint(null);
                    // Open SoftInput Keyboard
                    inputMethodManager.showSoftInput(yearInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    yearInput.setHint(String.valueOf(currentCalendar.get(Calendar.YEAR)));
                }
            }
        });

        monthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // User can enter a max of 12 months
                int n = s.length();
                int m = 0;
                if (n > 0) m = Integer.parseInt(s.toString());
                // Deleting the second digit turns "13" into "1". "00" gets past this check but
                // fails validMonth in updateDateValidity.
                if (n == 2 && m > 12) {
                    s.delete(1, 2);
                }

                updateDateValidity();
            }
        });

        monthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    monthInput.setHint(null);
                    // Open SoftInput Keyboard
                    inputMethodManager.showSoftInput(monthInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    String monthString = String.valueOf(currentCalendar.get(Calendar.MONTH) + 1);

                    if (monthString.length() == 1) {
                        monthString = "0" + monthString;
                    }
                    monthInput.setHint(monthString);
                }
            }
        });

        dayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // User can enter a max of 31 days
                int n = s.length();
                int m = 0;
                if (n > 0) m = Integer.parseInt(s.toString());

                // For example "32" becomes "3". "00" gets through here but fails validDay, which
                // requires day > 0.
                if (n == 2 && m > 31) {
                    s.delete(1, 2);
                }

                updateDateValidity();
            }
        });

        dayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dayInput.setHint(null);
                    // Open SoftInput Keyboard
                    inputMethodManager.showSoftInput(dayInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    String dayString = String.valueOf(currentCalendar.get(Calendar.DAY_OF_MONTH));

                    if (dayString.length() == 1) {
                        dayString = "0" + dayString;
                    }
                    dayInput.setHint(dayString);
                }
            }
        });


        // Cancel button handling
        TextView negativeButton = view.findViewById(R.id.dialog_button_negative);
        negativeButton.setText(R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the dialog without notifying the listener.
                dialog.dismiss();
            }
        });

        // Confirm button handling
        positiveButton = view.findViewById(R.id.dialog_button_positive);
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dateValid comes from the last updateDateValidity run, so the button colour and
                // this check always agree.
                if (dateValid) {
                    if (useInitialDate) {
                        timestamp = selectedCalendar.getTimeInMillis();
                        long initialDateMillis = timestamp;
                        // No handler is available in this mode
                        throw null;
                    } else {
                        // New note activity
                        timestamp = selectedCalendar.getTimeInMillis();
                        // The listener reads the new date from this fragment's timestamp, which is
                        // why timestamp is set before the callback and before the dismiss.
                        listener.onFilterChanged(DateInputDialog.this);
                        dialog.dismiss();
                    }
                } else {
                    // Shown for any invalid state, whatever the cause; the text names
                    // limitCalendar's date.
                    String message = getString(R.string.error_date_from_to, DateAndTextUtils.shortDateFormat.format(limitCalendar.getTime()));
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        // Neutral button (calendar) handling
        TextView neutralButton = view.findViewById(R.id.dialog_button_neutral);
        neutralButton.setText(R.string.calendar);

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 22 and lower use DatePickerDialogFragment, newer versions
                // CalendarDialogFragment. minDate is passed only together with a positive
                // timestamp.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    DatePickerDialogFragment dpd = new DatePickerDialogFragment();
                    dpd.setCancelable(true);
                    if (useInitialDate) {
                        dpd.strictMode = true;
                        dpd.listener = null;
                        dpd.requestCode = position;
                        dpd.titleResId = titleResId;
                    } else {
                        dpd.setDateCallback((MediaActivity) getContext(), position, titleResId);
                    }
                    // After onCreateDialog has run, timestamp is already non-zero, so the picker
                    // receives the date unless it was set negative.
                    if (timestamp > 0) {
                        dpd.selectedMillis = timestamp;
                        if (limitMillis != null) {
                            dpd.minDate = limitMillis;
                        }
                    }
                    dpd.show(getActivity().getSupportFragmentManager(), "DialogOldDatePicker");
                    // Runs the picker's show transaction immediately, before this dialog is
                    // dismissed below.
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                } else {
                    CalendarDialogFragment dialogFragment = new CalendarDialogFragment();
                    dialogFragment.setCancelable(true);
                    if (useInitialDate) {
                        dialogFragment.hasCallback = true;
                        dialogFragment.selectionState = null;
                        dialogFragment.position = position;
                        dialogFragment.titleResId = titleResId;
                    }

                    if (timestamp > 0) {
                        dialogFragment.timestamp = timestamp;
                        if (limitMillis != null) {
                            dialogFragment.minDate = limitMillis;
                        }
                    }
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "DialogCalendar");
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                }
                // Stores 0 under setting key 8 before this dialog closes.
                AppSettings.saveIntSetting(getActivity(), 8, 0);
                // This dialog closes in both branches, leaving the picker as the only date dialog
                // on screen.
                dialog.dismiss();
            }
        });
        neutralButton.setVisibility(View.VISIBLE);

        b.setView(view);
        // The title comes from a custom layout so that titleResId can be shown in it.
        ViewGroup titleLayout = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_title, null);
        TextView titleView = titleLayout.findViewById(R.id.dialog_title);
        titleView.setText(titleResId);
        b.setCustomTitle(titleLayout);
        return b.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clear the dismiss message of a retained dialog
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
