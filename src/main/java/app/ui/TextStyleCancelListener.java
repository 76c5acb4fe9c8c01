/*
 * Cancels the text-style screen by setting a canceled result with no data and then finishing.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class TextStyleCancelListener implements View.OnClickListener {

    public final ActivityTextStyle style;

    public TextStyleCancelListener(ActivityTextStyle style) {
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        // The result is set through style.activity before finish so that the caller receives
        // RESULT_CANCELED.
        style.activity.setResult(ActivityTextStyle.RESULT_CANCELED, null);
        style.finish();
    }
}
