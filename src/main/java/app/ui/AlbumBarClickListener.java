package app.ui;

import android.view.View;

public class AlbumBarClickListener implements View.OnClickListener {
    public final NoteListActivity album;

    public AlbumBarClickListener(final NoteListActivity album) {
        super();
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        album.recyclerDates.scrollToPosition(0);
        // recyclerDates.scrollToPosition(0) runs on every tap. The app bar changes only while
        // isPortrait is false.
        if (!album.isPortrait)
            album.appBarLayout.setExpanded(true, true);
    }
}
