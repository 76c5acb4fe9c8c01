/*
 * Adds a tag to the note being edited when the keyboard's done action is pressed in the tag field,
 * after hiding the keyboard.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class TagDoneActionListener implements TextView.OnEditorActionListener {
    public final ActivityEditNote note;

    public TagDoneActionListener(ActivityEditNote note) {
        this.note = note;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                note.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // The text is trimmed and blank input is dropped, so pressing done on an empty
                // field only hides the keyboard.
                String newTag = note.tagsEdit.getText().toString().trim();
                if (!newTag.isEmpty()) {
                    note.addTag(newTag);
                }
                break;
        }
        // Returns false so the editor's default done handling still runs.
        return false;
    }
}
