package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

import app.util.AppSettings;

/**
 * Drags the slider along the bar in 39 steps, giving positions 1 to 40.
 */
public class TextStyleTouchListener implements View.OnTouchListener {

    public final ActivityTextStyle style;
    public float downX, downY;
    public float lastX;

    public TextStyleTouchListener(ActivityTextStyle style) {
        this.style = style;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // obtenemos el tamaño del slider
        if (0f == style.sliderStep) {
            style.sliderTrackWidth = style.barOff.getRight() - style.barOff.getLeft() - AppSettings.spacing12;
            style.sliderStep = style.sliderTrackWidth / 39f;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            lastX = downX;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dragX = downX - event.getX();
            float deltaX = Math.abs(Math.abs(downX) - Math.abs(event.getX()));
            float deltaY = Math.abs(Math.abs(downY) - Math.abs(event.getY()));
            // impedimos el deslizamiento vertical
            if (deltaY > 10 && deltaY > deltaX) return false;
            /*
             * sólo tratamos movimientos horizontales, no nos interesan movimientos arriba y abajo
             * a menos que no hayan desencadenado un movimiento mayor hacia los lados. pero
             * no tenemos en cuenta las pequeñas desviaciones hacia los lados (menos de 3 pixeles)
             */
            if (deltaX > 3) {
                // no disparamos más de dos botones por gesto
                float deltaDrag = Math.abs(Math.abs(lastX) - Math.abs(event.getX()));
                // A jump of more than two steps since the last event only moves the reference
                // point. With a step of 10, a 25 px move in one event is skipped.
                if (deltaDrag > 2 * style.sliderStep) {
                    lastX = event.getX();
                    return true;
                }
                lastX = event.getX();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) style.sliderMin.getLayoutParams();
                // dragX is measured from the down point, not the last event, and the margin is
                // clamped to 0 through sliderWidth.
                int leftMargin = (int) (v.getX() - dragX);
                if (leftMargin < 0) {
                    leftMargin = 0;
                } else if (leftMargin > style.sliderTrackWidth) {
                    leftMargin = (int) style.sliderTrackWidth;
                }
                // Snaps to the nearest step. For example, margin 57 with step 10 gives round(5.7)
                // = 6, position 7 and margin 60. Margin 0 is position 1 and sliderWidth is
                // position 40.
                style.sliderPos = Math.abs(Math.round(leftMargin / style.sliderStep)) + 1;
                leftMargin = (int) ((style.sliderPos - 1) * style.sliderStep);
                layoutParams.leftMargin = leftMargin;
                style.sliderMin.setLayoutParams(layoutParams);
                style.setSliderPosition(style.sliderPos);
            }
        }
        // Every event is consumed except a vertical drag rejected above.
        return true;
    }
}
