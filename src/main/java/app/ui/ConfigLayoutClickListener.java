/*
 * Shows an options dialog for the album list layout, using the same strings as both labels and
 * texts. The current choice comes from AppSettings.layoutAlbumListFlag, with true mapping to 1 and
 * false to 0. Option key 41 and the summary view to update are handed over with it.
 */
package app.ui;

import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityConfig;
import com.vellarel.travelness_travel_diary.R;

public class ConfigLayoutClickListener implements View.OnClickListener {
	public final ActivityConfig activity;
	public final String[] options;

	public ConfigLayoutClickListener(ActivityConfig activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public void onClick(View v) {
		// show() throws IllegalStateException once the activity has saved its state; the dialog is
		// then skipped.
		try {
			// show an options Dialog to choose album layout
			OptionsDialogFragment dialog = new OptionsDialogFragment();
			dialog.titleResId = R.string.config_album_layout;
			dialog.labels = options;
			dialog.texts = options;
			dialog.optionKey = 41;
			dialog.optionValue = AppSettings.layoutAlbumListFlag ? 1 : 0;
			dialog.summaryView = activity.albumLayoutOption;
			dialog.setCancelable(true);
			dialog.show(activity.getSupportFragmentManager(), "DialogOptions");
		} catch (IllegalStateException e) {
			// oops, activity lost state
		}
	}
}
