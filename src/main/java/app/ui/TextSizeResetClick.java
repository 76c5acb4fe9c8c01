/*
 * Resets the text size slider on the text-style screen to position 10, then calls
 * ActivityTextStyle.applySliderMargin with the activity.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class TextSizeResetClick implements View.OnClickListener{

        public final ActivityTextStyle activity;

        public TextSizeResetClick(ActivityTextStyle act) {
            activity = act;
        }

        @Override
        public void onClick(View view) {

            activity.sliderPos = 10;
            ActivityTextStyle.applySliderMargin(activity);
        }
}
