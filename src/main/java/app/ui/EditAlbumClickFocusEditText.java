package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellarel.travelness_travel_diary.ActivityEditAlbum;

/**
 * Keeps hasTitle in step with the album title, so the ok icon is tinted and the album saved only
 * with a title.
 */
public class EditAlbumClickFocusEditText implements TextWatcher {
    public final ActivityEditAlbum album;

    public EditAlbumClickFocusEditText(ActivityEditAlbum album) {
        this.album = album;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        album.hasTitle = !s.toString().trim().isEmpty();
        album.updateIconTint();
    }
}
