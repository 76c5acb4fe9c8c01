/*
 * Starts background thumbnail generation for the settings screen, then shows a progress dialog
 * whose message is sized by textSizeSp16. The dialog is kept in ActivityConfig's static
 * progressDialog field.
 */
package app.ui;

import android.app.ProgressDialog;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class ProcessingClickListener implements View.OnClickListener {

    public final ActivityConfig activity;

    public ProcessingClickListener(ActivityConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // start the async task
        new ActivityConfig.GenerateThumbsTask(activity.activity).execute();
        // show a "processing" progress dialog
        String message = activity.getString(R.string.processing);
        try {
            // The task is started first, so it keeps running even if building or showing the
            // dialog throws IllegalStateException, which is swallowed.
            ActivityConfig.progressDialog = new ProgressDialog(activity);
            SpannableString spannable = new SpannableString(message);
            // AbsoluteSizeSpan's int constructor reads textSizeSp16 as pixels and applies it to
            // the whole message.
            spannable.setSpan(new AbsoluteSizeSpan(AppSettings.textSizeSp16), 0, spannable.length(), 0);
            ActivityConfig.progressDialog.setMessage(spannable);
            ActivityConfig.progressDialog.show();
        } catch (IllegalStateException ignore) {}
    }
}
