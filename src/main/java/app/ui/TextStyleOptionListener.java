/*
 * Toggles italic on the text style screen, flipping the boolean isItalic, its checkbox and the 0/1
 * int italic together, then refreshes the font preview.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

/**
 * Listener for the italic option click. Toggles the value.
 */
public class TextStyleOptionListener implements View.OnClickListener {

	public final ActivityTextStyle activity;

	public TextStyleOptionListener(ActivityTextStyle activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isItalic =! activity.isItalic;
		activity.italicCheckBox.setChecked(activity.isItalic);
		// (italic + 1) % 2 flips 0 to 1 and 1 to 0.
		activity.italic = (activity.italic + 1) % 2;
		activity.loadFontPreview();
	}
}
