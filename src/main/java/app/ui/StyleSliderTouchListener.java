/*
 * Moves the text-style slider's knob on touch. The track is split into 39 steps, giving positions
 * 1 to 40. A release that moved far enough sideways snaps the knob to the nearest step and reports
 * that position to the activity.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class StyleSliderTouchListener implements View.OnTouchListener {

    public final ActivityTextStyle styleActivity;
    /**
     * Starts far from any real coordinate, so the first release always passes the 3-pixel movement
     * threshold.
     */
    public float lastX = (float) -1000000000;
    public float downX, downY;

    public StyleSliderTouchListener(ActivityTextStyle styleActivity) {
        this.styleActivity = styleActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A step of 0 means the track has not been measured yet, either here or in
        // TextStyleLayoutRunnable.
        if (styleActivity.sliderStep == (float) 0) {
            // need to get the slider step based on the real slider size
            styleActivity.sliderTrackWidth = ((float) styleActivity.barOff.getRight() - (float) styleActivity.barOff.getLeft()) -
                    AppSettings.spacing12;
            styleActivity.sliderStep = styleActivity.sliderTrackWidth / ((float)39);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                event.getAction() == 262) {
            // Horizontal distance is measured from the last applied release, vertical distance
            // from the touch-down point.
            float fromLast = Math.abs(Math.abs(lastX) - Math.abs(event.getX()));
            float fromLastVert = Math.abs(Math.abs(downY) - Math.abs(event.getY()));

            // ignore mostly vertical movements
            if ((fromLastVert > 10) && (fromLastVert > fromLast))
                return false;

            if (fromLast > 3) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) styleActivity.sliderMin.getLayoutParams();
                // The position comes from the touch-down x in parent coordinates, clamped to the
                // track. E.g. a track of 390 gives step 10, so a margin of 123 rounds to 12,
                // giving position 13 and a left margin of 120.
                int currentMargin = (int) (downX + (float)v.getLeft());
                if (currentMargin < 0)
                    currentMargin = 0;
                else if (currentMargin > styleActivity.sliderTrackWidth)
                    currentMargin = (int) styleActivity.sliderTrackWidth;
                styleActivity.sliderPos = Math.abs(Math.round(currentMargin / styleActivity.sliderStep)) + 1;
                params.leftMargin = (int) ((float) (styleActivity.sliderPos - 1) * styleActivity.sliderStep);
                styleActivity.sliderMin.setLayoutParams(params);
                styleActivity.setSliderPosition(styleActivity.sliderPos);
                lastX = event.getX();
            }
        }
        // false if you don't want to intercept the MotionEvent
        return true;
    }
}
