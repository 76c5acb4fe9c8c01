/*
 * Selects a font for the whole note: it stores the row's text as the activity's selected font,
 * moves the activated marker to this row's image and refreshes the font preview.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

/**
 * Implements the selection of a style for the whole note
 */
public class StyleOptionClickListener implements View.OnClickListener {

    public final String text;
    public final ActivityTextStyle.FontAdapter.FontViewHolder holder;
    public final ActivityTextStyle.FontAdapter section;

    public StyleOptionClickListener(ActivityTextStyle.FontAdapter section, String text, ActivityTextStyle.FontAdapter.FontViewHolder holder) {
        this.section = section;
        this.text = text;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        //Save selection
        section.activity.selectedFont = text;

        //Mark the new selection
        holder.selectImage.setActivated(true);

        //remove previous selection
        if (section.activity.selectedFontView != null && section.activity.selectedFontView != holder.selectImage)
            section.activity.selectedFontView.setActivated(false);
        // The new image is activated before the old one is cleared, and the old one is skipped
        // when it is the same view, so clicking the selected row again keeps it marked.
        section.activity.selectedFontView = holder.selectImage;

        section.activity.loadFontPreview();
    }
}
