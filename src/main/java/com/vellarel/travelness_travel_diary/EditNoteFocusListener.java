/*
 * Handles focus changes on one section's EditText in the note editor. Gaining focus marks the
 * section, may mirror it into the advanced editor, schedules two scrolls to the field and raises
 * the soft keyboard. Losing focus unmarks the section, and both cases refresh the keyboard watch.
 */
package com.vellarel.travelness_travel_diary;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import app.util.AppSettings;

public class EditNoteFocusListener
        implements View.OnFocusChangeListener {

    public final ActivityEditNote activity;
    public final EditText editText;
    public final int index;

    public EditNoteFocusListener(
            ActivityEditNote activity,
            EditText editText,
            int index) {
        this.activity = activity;
        this.editText = editText;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editText.hasFocus()) {
            activity.sectionChecked.put(index, true);
            if (AppSettings.hideNontext) {
                activity.firstSectionEdit = editText;
                activity.currentSection = index;
                activity.advancedEdit.setText(activity.firstSectionEdit.getText());
                ActivityEditNote.showAdvancedEdit(activity);
            }
            // Two delayed scrolls run at 200 and 300 ms; each reads getTop when it runs, so the
            // second picks up a position that changed after the first.
            new Handler().postDelayed(new ScrollToFocusedFirst(this), 200);
            new Handler().postDelayed(new ScrollToFocusedSecond(this), 300);
            // Show the soft keyboard for the focused view
            activity.inputMethodManager.showSoftInput(
                    v.findFocus(), 0);
            activity.saving = true;
        } else {
            activity.sectionChecked.put(index, false);
        }
        // Runs on both gain and loss of focus.
        ActivityEditNote.watchKeyboardOf(activity);
    }
}
