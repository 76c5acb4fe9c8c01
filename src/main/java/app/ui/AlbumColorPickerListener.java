/*
 * Opens the color picker for the album edit screen: each click hides the keyboard through
 * hideKeyboardOf, then shows a ColorPickerDialog seeded with the album's colorIndex and with
 * folderColors set.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

public class AlbumColorPickerListener implements View.OnClickListener {
    public final ActivityEditAlbum album;

    public AlbumColorPickerListener(ActivityEditAlbum $album) {
        album = $album;
    }

    @Override
    public void onClick(View v) {
        ActivityEditAlbum.hideKeyboardOf(album);
        // call color picker dialog
        try {
            // An IllegalStateException from creating or showing the dialog is swallowed, so the
            // click then has no visible effect.
            ColorPickerDialog dlg = new ColorPickerDialog();
            dlg.selectedColorId = album.colorIndex;
            dlg.folderColors = true;
            dlg.show(album.getSupportFragmentManager(), "DialogColorPicker");
        }
        catch(IllegalStateException iex) {  }
    }
}
