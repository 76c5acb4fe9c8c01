/*
 * Scrolls the host's location list back to the first item and, outside portrait, also expands the
 * app bar with animation.
 */
package app.ui;

import android.view.View;

public class AlbumScrollClickListener implements View.OnClickListener {
	public final NoteListActivity host;

	public AlbumScrollClickListener(NoteListActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.recyclerLocations.scrollToPosition(0);
		if (!host.isPortrait) {
			host.appBarLayout.setExpanded(true, true);
		}
	}
}
