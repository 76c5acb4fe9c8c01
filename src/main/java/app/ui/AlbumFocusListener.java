/*
 * Hides the soft keyboard of an album editing screen whenever focus changes on a watched view and
 * the title field is not the one holding focus.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class AlbumFocusListener implements View.OnFocusChangeListener {
    /**
     * Screen whose titleEdit is checked on each focus change; the hasFocus argument is ignored, so
     * the title field's own state decides.
     */
    public final ActivityEditAlbum album;

    public AlbumFocusListener(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!album.titleEdit.hasFocus()) album.hideKeyboard();
    }
}
