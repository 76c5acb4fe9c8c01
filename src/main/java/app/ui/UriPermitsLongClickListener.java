/*
 * On a long press, releases every persisted URI permission named in grantedUris using the
 * viewState mode flags. It then reloads and recounts the persisted URIs and calls
 * DiaryDatabase.releaseUriPermissions with false. Returning true consumes the long press.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityUriPermits;

public class UriPermitsLongClickListener implements View.OnLongClickListener {
	
	public final ActivityUriPermits permits;
	
	public UriPermitsLongClickListener(ActivityUriPermits permits) {
		
		this.permits = permits;
		
	}
	
	@Override
	public boolean onLongClick(View view) {
		
		for (String s : permits.grantedUris) {
			
			permits.getContentResolver()
					.releasePersistableUriPermission(Uri.parse(s), permits.viewState);
			
		}
		
		// Reloading only after the loop keeps grantedUris unchanged while it is iterated, and the
		// count then reflects the releases.
		permits.loadPersistedUris();
		permits.showPermitCount();
		
		DiaryDatabase.getInstance(permits.self)
				.releaseUriPermissions(permits.self, false);
		
		return true;
		
	}
	
}
