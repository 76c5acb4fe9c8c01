/*
 * Flips the note's AM/PM flag on each click, relabels timeAm to match, and on switching to PM
 * folds an hour value above 12 into 12-hour form.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class AmPmToggleListener implements View.OnClickListener {
    public final ActivityEditNote note;

    public AmPmToggleListener(ActivityEditNote $note) {
        note = $note;
    }

    @Override
    public void onClick(View view) {
        note.hideKeyboardAndReset();
        // The assignment stores the flipped flag and tests its new value, so this branch runs when
        // the flag becomes PM.
        if (note.isPm = !note.isPm) {
            note.timeAm.setText(R.string.time_pm);
            String hh = note.hoursEdit.getText().toString();
            if (hh.length() > 0) {
                int hours = Integer.parseInt(hh);
                // Example: "15" becomes "3"; empty text and hours up to 12 stay as typed, and
                // switching back to AM never touches the hours.
                if (hours > 12) {
                    hours -= 12;
                    note.hoursEdit.setText(String.valueOf(hours));
                }
            }
        }
        else {
            note.timeAm.setText(R.string.time_am);
        }
    }
}
