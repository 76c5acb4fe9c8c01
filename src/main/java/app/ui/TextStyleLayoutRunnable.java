/*
 * Places the text-style slider knob at the activity's current sliderPos once the bar has been laid
 * out, measuring the track and step from the bar width. It checks again 300 ms later in case the
 * layout has changed.
 */
package app.ui;

import android.os.Handler;
import android.view.ViewGroup;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class TextStyleLayoutRunnable implements Runnable {

    public final ActivityTextStyle styleActivity;

    public TextStyleLayoutRunnable(ActivityTextStyle activity) {
        this.styleActivity = activity;
    }

    @Override
    public void run() {
        // compute the slider step from the bar width
        styleActivity.sliderTrackWidth = ((float) styleActivity.barOff.getRight() - (float) styleActivity.barOff.getLeft()) -
                AppSettings.spacing12;
        // Uses the same 39-step split as StyleSliderTouchListener, so both agree on where each
        // position sits.
        styleActivity.sliderStep = styleActivity.sliderTrackWidth / ((float) 39);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) styleActivity.sliderMin.getLayoutParams();
        params.leftMargin = (int) ((float) (styleActivity.sliderPos - 1) * styleActivity.sliderStep);
        styleActivity.sliderMin.setLayoutParams(params);

        // make sure margin will be set properly when the layout has been updated
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) styleActivity.sliderMin.getLayoutParams();
                // The redo is skipped only when the step is non-zero, the margin is not stuck at 0
                // for a position above 1, and the margin matches the expected value. Otherwise the
                // bar is measured again; e.g. a bar with no width at first gives step 0 and forces
                // this path.
                if (styleActivity.sliderStep != (float) 0 && !(styleActivity.sliderPos > 1 && params.leftMargin == 0)) {
                    if (params.leftMargin == (int) ((float) (styleActivity.sliderPos - 1) * styleActivity.sliderStep))
                        return;
                }
                styleActivity.sliderTrackWidth = ((float) styleActivity.barOff.getRight() - (float) styleActivity.barOff.getLeft()) - AppSettings.spacing12;
                styleActivity.sliderStep = styleActivity.sliderTrackWidth / ((float) 39);
                params.leftMargin = (int) ((float) (styleActivity.sliderPos - 1) * styleActivity.sliderStep);
                styleActivity.sliderMin.setLayoutParams(params);

                ActivityTextStyle.applySliderMargin(styleActivity);
            }
        }, 300);

        ActivityTextStyle.applySliderMargin(styleActivity);
    }
}
