/*
 * Saves edits on click by hiding the keyboard and resetting the note editor through
 * hideKeyboardAndReset. When AppSettings.hideNontext is set, it first returns to the normal editor
 * and copies advancedEdit's text into firstSectionEdit. It then repeats the reset after 100 ms and
 * scrolls back to the edited section after 200 ms.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityEditNote;
import com.vellarel.travelness_travel_diary.R;

public class EditNoteSaveListener implements View.OnClickListener {
    public final ActivityEditNote note;

    public EditNoteSaveListener(ActivityEditNote passedNote) {
        note = passedNote;
    }

    public void onClick(View v) {
        // in case it was being edited
        final int section = note.currentSection;
        if (AppSettings.hideNontext) {
            note.showNormalEditor();
            note.isAdvancedEditing = false;
            note.firstSectionEdit.setText(note.advancedEdit.getText());
            note.inputMethodManager.hideSoftInputFromWindow(note.advancedEdit.getWindowToken(), 0);
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    note.hideKeyboardAndReset();
                }
            }, 100L);
        }
        note.hideKeyboardAndReset();
        if (AppSettings.hideNontext) {
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    EditText text = ((ConstraintLayout) note.sectionsContainer.getChildAt(section)).findViewById(R.id.section_text);
                    ActivityEditNote.scrollToView(note, text);
                }
            }, 200L);
        }
    }
}
