/*
 * Flips the activity's underline state on each click, keeps the checkbox in step and redraws the
 * sample text with or without an underline.
 */
package app.ui;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

/**
 * Toggles the underline option when the underline box is clicked
 */
public class UnderlineToggleListener implements View.OnClickListener {

    public final ActivityTextStyle activity;

    public UnderlineToggleListener(ActivityTextStyle activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        //Toggle underline
        activity.isUnderline = !activity.isUnderline;
        activity.underlineCheckBox.setChecked(activity.isUnderline);

        if (activity.isUnderline) {
            //Set selected
            activity.underline = 1;

            // The underlined spannable is built once, spanning the whole sample string, and reused
            // on later toggles.
            if (activity.sampleSpannable == null) {
                String sampleText = activity.getString(R.string.sample_text);
                activity.sampleSpannable = new SpannableString(sampleText);
                activity.sampleSpannable.setSpan(new UnderlineSpan(), 0, sampleText.length(), 0);
            }
            activity.sampleText.setText(activity.sampleSpannable);

        } else {
            activity.underline = 0;
            // Turning underline off shows the plain string resource and leaves the cached
            // spannable for the next toggle.
            activity.sampleText.setText(R.string.sample_text);
        }
    }
}
