/*
 * Opens the media file behind a list cell through MediaOpener, passing flags derived from its type
 * and from the activity's loading state.
 */
package app.ui;

import android.view.View;

import app.model.MediaFile;
import app.util.AppSettings;
import app.util.MediaOpener;

public class FilterClickListener implements View.OnClickListener {
	
	public final NoteListActivity.MediaAdapter owner;
	public final MediaFile filter;
	
	public FilterClickListener(NoteListActivity.MediaAdapter owner, MediaFile filter) {
		
		this.owner = owner;
		this.filter = filter;
		
	}
	
	@Override
	public void onClick(View view) {
		
		// Audio counts as premium when the media pack is owned, and documents when the media-files
		// feature is owned; every other type gets false.
		boolean premium = (MediaFile.isAudio(filter.type) && AppSettings.hasMediaPack) ||
				(MediaFile.isDocument(filter.type) && AppSettings.hasMediaFilesFeature);
		
		// The final argument is true while the activity has not yet loaded everything.
		MediaOpener.open(owner.activity.self, filter.path, filter.type,
				filter.name, filter.type == 3 ||
						filter.type == 5, filter.type >= 10,
				premium, !owner.activity.hasLoadedAll);
		
	}
	
}
