/*
 * Either dismisses the keyboard or leaves the album editor without saving, depending on focus.
 * While the title field has focus it hides the keyboard now and again 50 ms later. Otherwise it
 * flags a refresh when a draft is active and discards and closes.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import app.util.AppSettings;
import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class AlbumFocusClickListener implements View.OnClickListener {
	public final ActivityEditAlbum activity;

	public AlbumFocusClickListener(ActivityEditAlbum activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.titleEdit.hasFocus()) {
			activity.hideKeyboard();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityEditAlbum.hideKeyboardOf(activity);
				}
			}, 50L);
		} else {
			if (ActivityEditAlbum.draftActive) {
				AppSettings.needsRefresh = true;
			}
			activity.discardAndClose();
		}
	}
}
