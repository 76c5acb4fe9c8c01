package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

/**
 * Controls the input of time. Aims:
 * - Scroll the screen so the EditText is visible when keyboard is hidden
 * - Limit maximum value to 23 hours or 12
 */
public class TimeInputWatcher implements TextWatcher {

    public final ActivityEditNote activity;

    public TimeInputWatcher(ActivityEditNote activity) {
        this.activity = activity;
    }

    /**
     * Jumps at once on every change. afterTextChanged then scrolls again smoothly.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        //Scroll the screen to display the hidden part when the keyboard is pulled up
        activity.noteScroll.scrollTo(0, activity.hoursEdit.getTop());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        //Scroll again
        activity.noteScroll.smoothScrollTo(0, activity.hoursEdit.getTop());

        if (s.length() > 0) {

            // Expects digits only, since any other text makes parseInt throw
            // NumberFormatException.
            int hour = Integer.parseInt(s.toString());

            //Ensure correct hours
            if (hour > 23)
                hour = Integer.parseInt(s.delete(1, 2).toString());

            //12h mode: no zero hour, switch to pm above 12
            if (!AppSettings.time24h) {
                // In 12h mode a zero hour is removed one digit per pass, so "00" becomes "0" and
                // then empty.
                if (hour == 0) {
                    s.delete(0, 1);
                } else if (hour > 12) {
                    // Converts to PM: "15" becomes "3" with the PM label, then focus moves to the
                    // minutes.
                    activity.isPm = true;
                    activity.timeAm.setText(R.string.time_pm);
                    activity.hoursEdit.setText(String.valueOf(hour - 12));
                    activity.minsEdit.requestFocus();
                }
            }
        }
    }
}
