/*
 * Handles the Next key on ActivityEditNote's title field by moving focus 50 ms later. When
 * AppSettings.hideNontext is set, focus goes to advancedEdit after firstSectionEdit's text is
 * copied into it and the advanced editor is shown. Otherwise focus goes to firstSectionEdit.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.util.AppSettings;

import com.vellarel.travelness_travel_diary.ActivityEditNote;

public class TitleNextActionListener implements TextView.OnEditorActionListener {

    public final ActivityEditNote activity;


    public TitleNextActionListener(ActivityEditNote activity){
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppSettings.hideNontext) {
                        activity.advancedEdit.requestFocus();
                        activity.advancedEdit.setText(activity.firstSectionEdit.getText());
                        ActivityEditNote.showAdvancedEdit(activity);
                    } else activity.firstSectionEdit.requestFocus();
                }
            }, 50);
        }
        // Returning false leaves the event unconsumed, so the default Next handling runs as well.
        return false;
    }
}
