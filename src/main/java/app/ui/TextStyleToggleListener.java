/*
 * Toggles bold on the text style screen, flipping isBold, its checkbox and the 0/1 int bold
 * together before reloading the font preview.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class TextStyleToggleListener implements View.OnClickListener {
	public final ActivityTextStyle style;

	public TextStyleToggleListener(ActivityTextStyle style) {
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		style.isBold = !style.isBold;
		style.boldCheckBox.setChecked(style.isBold);
		style.bold = (style.bold + 1) % 2;
		style.loadFontPreview();
	}
}
