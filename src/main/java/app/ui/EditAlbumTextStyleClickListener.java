/*
 * Opens the text-style editor for the album being edited when the text-styles feature is
 * available, and otherwise shows the premium dialog for that feature.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;
import com.vellarel.travelness_travel_diary.ActivityTextStyle;
import com.vellarel.travelness_travel_diary.R;

import app.util.AppSettings;

public class EditAlbumTextStyleClickListener implements View.OnClickListener {
	
	public final ActivityEditAlbum album;
	
	public EditAlbumTextStyleClickListener(ActivityEditAlbum album) {
		
		this.album = album;
		
	}
	
	@Override
	public void onClick(View view) {
		
		if (AppSettings.hasTextStylesFeature) {
			
			Intent intent = new Intent(album.getBaseContext(), ActivityTextStyle.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			// Section -1 and the album's own textStyle are passed with no confirm extra; the
			// result returns under request code 14.
			intent.putExtra("section", -1);
			intent.putExtra("textStyle", album.textStyle);
			album.startActivityForResult(intent, 14);
			
		} else {
			
			// If the fragment manager refuses the transaction with IllegalStateException, the
			// dialog is skipped silently.
			try {
				
				PremiumDialogFragment newFragment = new PremiumDialogFragment();
				newFragment.messageResId = R.string.dialog_premium_text_styles;
				newFragment.setCancelable(true);
				newFragment.show(album.self.getSupportFragmentManager(), "DialogConfirm");
				
			} catch (IllegalStateException i) {}
			
		}
		
	}
	
}
