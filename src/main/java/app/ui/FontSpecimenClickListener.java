/*
 * Opens the public Google Fonts specimen page for the font named in a list row by sending a VIEW
 * intent from the text-style screen.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityTextStyle;

public class FontSpecimenClickListener implements View.OnClickListener {
    public final ActivityTextStyle style;
    /**
     * Row whose font name text view supplies the page name at click time, so the page follows
     * whatever name the row currently shows.
     */
    public final ActivityTextStyle.FontAdapter.FontViewHolder holder;

    public FontSpecimenClickListener(ActivityTextStyle.FontPreviewTask task, ActivityTextStyle activity, ActivityTextStyle.FontAdapter.FontViewHolder holder) {
        this.style = activity;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent getIntent = new Intent("android.intent.action.VIEW");
        // The displayed name is appended as is, so the resulting page depends on that text exactly
        // as shown.
        getIntent.setData(Uri.parse("https://fonts.google.com/specimen/" + holder.fontNameView.getText().toString()));
        style.startActivity(getIntent);
    }
}
