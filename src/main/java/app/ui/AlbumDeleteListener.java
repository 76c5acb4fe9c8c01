/*
 * Shows a confirmation dialog for deleting the album currently shown by an ActivityShowAlbum. The
 * delete itself is left to the dialog, which receives the album's id in deleteId.
 */
package app.ui;

import android.view.View;

import com.vellarel.travelness_travel_diary.ActivityShowAlbum;
import com.vellarel.travelness_travel_diary.R;

public class AlbumDeleteListener implements View.OnClickListener {

    public final ActivityShowAlbum album;

    public AlbumDeleteListener(ActivityShowAlbum album) {
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        // With no current album a click does nothing, so no dialog can open without an id to
        // delete.
        if (album.currentAlbum != null) {
            // Show confirmation dialog
            try {
                ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                dialogFragment.configure(R.string.dialog_confirm_delete, R.string.dialog_delete_note, R.string.delete);
                dialogFragment.setIcon(R.drawable.ic_delete);
                dialogFragment.deleteId = album.currentAlbum.id;
                dialogFragment.setCancelable(true);
                // If show() throws IllegalStateException, for example because the activity has
                // already saved its state, the exception is swallowed and no dialog appears.
                dialogFragment.show(album.activity.getSupportFragmentManager(), "DialogConfirm");
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
